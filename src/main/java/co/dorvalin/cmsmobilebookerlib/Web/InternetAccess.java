package co.dorvalin.cmsmobilebookerlib.Web;

/**
 * SettingsActivity keeps one; its connectivity checks go through
 * CMSRestClient.hasActiveInternetConnection.
 */
public class InternetAccess {
}
