// Stand-in for the maker's ad SDK: the ad data that Unity sends (1008, 1006).
package com.talririo.ad.hub;

public class AdData {
    public AdSetting setting;
    public AdNetwork[] networks;

    public static class AdSetting {
        public int importCostPoint;
        public int downloadCostPoint;
        public int minWatchReward;
        public int maxWatchReward;
        /** Minutes between two videos. */
        public int freqCap;
        /** Videos a day. */
        public int amountCap;
    }

    public static class AdNetwork {
        public String name;
    }
}
