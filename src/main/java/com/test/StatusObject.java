/*
 * Holds cluster-wide file system totals in public fields that default to zero or empty. These
 * cover file and directory counts, block counts (corrupt, missing and under-replicated), capacity
 * and usage with percentages, load averages, and live and dead node counts.
 */
package com.test;

public class StatusObject {
        /**
         * Cluster file system total status
         */
        public long    Files = 0;
        public long    Dirs = 0;
        public long    Blocks = 0;
        public long    CorruptBlocks = 0;
        public long    MissingBlocks = 0;
        public long    UnderReplicatedBlocks = 0;
        public long    ConfiguredCapacity = 0;
        public long    DFSUsed = 0;
        public long    NonDFSUsed = 0;
        public long    DFSRemaining = 0;
        public short    Replication = 0;
        public double  DFSUsedPercent = 0.0;
        public double  DFSRemainingPercent = 0.0;
        public String  AvgLoad1M = "";
        public String  AvgLoad5M = "";
        public String  AvgLoad15M = "";
        /**
         * LiveNodes and DeadNodes are boxed Integers, so unlike the primitive fields they can hold
         * null.
         */
        public Integer LiveNodes = 0;
        public Integer DeadNodes = 0 ;
}
