package org.ixvanix.sdb.item;

/**
 * Holds a package's ID, main application ID, type, and removable and running flags. The
 * constructor sets every field through private setters, and nothing else in the class calls them,
 * so an instance does not change after construction.
 */
public class PackageItem
{
    private String ID;
    private String mainAppID;
    private String type;
    private boolean isRemovable;
    private boolean isRunning;

    public PackageItem(String ID, String mainApp, String type, boolean isRemovable, boolean isRunning)
    {
        setID(ID);
        setMainAppID(mainApp);
        setType(type);
        setRemovable(isRemovable);
        setRunning(isRunning);
    }

    public String getID()
    {
        return ID;
    }

    private void setID(String iD)
    {
        ID = iD;

    }

    public String getMainAppID()
    {
        return mainAppID;
    }

    private void setMainAppID(String mainAppID)
    {
        this.mainAppID = mainAppID;

    }

    public String getType()
    {
        return type;
    }

    private void setType(String type)
    {
        this.type = type;

    }

    public boolean isRemovable()
    {
        return isRemovable;
    }

    private void setRemovable(boolean isRemovable)
    {
        this.isRemovable = isRemovable;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    private void setRunning(boolean isRunning)
    {
        this.isRunning = isRunning;
    }

    @Override
    public String toString()
    {
        // Produces five newline-separated lines with no trailing newline: the ID, then "Main
        // application: " and "Type: " lines, then two "This package" sentences chosen by
        // isRemovable and isRunning.
        return new StringBuilder().append(ID).append("\n").append("Main application: ").append(mainAppID).append("\n")
            .append("Type: ").append(type).append("\n").append("This package ")
            .append(isRemovable ? "is removable." : "is not removable.").append("\n").append("This package ")
            .append(isRunning ? "is running." : " is not running.").toString();
    }
}
