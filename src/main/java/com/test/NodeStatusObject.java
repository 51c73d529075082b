/*
 * Holds one node's storage figures (capacity, used, non-DFS and remaining space with percentages,
 * connections, location) and its host metrics in public fields with empty or zero defaults. The
 * CPU, memory, swap, disk and load fields are strings, so their format is set by whoever fills
 * them.
 */
package com.test;

public class NodeStatusObject {
    public String NodeName = "";
    public String NodeIP = "";
    public String Status = "";
    public long   Capacity = 0;
    public long   DfsUsed = 0;
    public double DfsUsedPercent = 0.0;
    public long   NonDfsUsed = 0;
    public long   Remaining = 0;
    public double RemainingPercent = 0.0;
    public int    ActiveConnections = 0;
    public String LastUpdate = "";
    public String NetworkLocation = "";

    public String CPUUser = "";
    public String CPUSys = "";
    public String CPUIdle = "";
    public String Mem = "";
    public String Swap = "";
    public String Disk = "";
    public String AvgLoad1M = "";
    public String AvgLoad5M = "";
    public String AvgLoad15M = "";
}
