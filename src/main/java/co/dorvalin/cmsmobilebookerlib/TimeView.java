package co.dorvalin.cmsmobilebookerlib;

/*
 *A view that represents a time interval on the display and a 
 *text description.
 *
 */
public interface TimeView 
{
    public String getTimeText();
    
    public long getStartTime();
    
    public long getEndTime();

    public boolean isOutOfBounds();
    
    public void setOutOfBounds(boolean value);

    /**
     * Overload that takes a plain TimeObject instead of another TimeView.
     */
    public void setVals(TimeObject tm);

    /*
     * Set the interval values
     */
    public void setVals(TimeView delegate);
    

}
