/*
 * Single-method callback that passes a result value and a status.
 */
package co.dorvalin.cmsmobilebookerlib;

public interface ICallback<T, V>
{
	void Callback(T value, V status);
}
