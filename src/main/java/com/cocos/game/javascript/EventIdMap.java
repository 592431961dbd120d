/*
 * Holds static lookup tables for tracking, filled once when the class is first used. eventIdMap
 * maps event names to short codes. The four revenue maps each map a revenue threshold to one of
 * those event names, so a threshold goes to a name and then to a code in two lookups.
 * productPriceMap gives the price of each store product ID. All fields are public, static and
 * mutable, so every caller shares one copy and any change made at runtime is seen everywhere.
 */
package com.cocos.game.javascript;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class EventIdMap {
    /**
     * Holds 81 entries: 7 level events, 2 ad events, and 18 each for the r_, ad_r_, rd3_ and
     * ad_rd3_ names. Every value stored in the four revenue maps is one of these keys, and get
     * with an unlisted name returns null.
     */
    public static HashMap<String, String> eventIdMap = new HashMap<>();

    /**
     * Thresholds are inserted in ascending order and LinkedHashMap iterates in insertion order, so
     * a loop walks from 0.03 up to 2.00. Keys are Double, so get matches only the exact double
     * value: get(0.1) finds r_01, but get(0.1 + 0.2) misses 0.30 because that sum is
     * 0.30000000000000004.
     */
    public static LinkedHashMap<Double, String> revenueMap;
    /**
     * Each threshold literal here is 1.5 times the one at the same position in revenueMap, for
     * example 0.03 × 1.5 = 0.045 and 2.00 × 1.5 = 3.00, with the same 18 entries in ascending
     * order.
     */
    public static LinkedHashMap<Double, String> revenueMapByThreeDays;
    /**
     * Same 18 thresholds as revenueMap in the same order, but each maps to the matching ad_r_ name
     * instead of the r_ name.
     */
    public static LinkedHashMap<Double, String> adRevenueMap;
    /**
     * Same thresholds as revenueMapByThreeDays, mapped to the ad_rd3_ names.
     */
    public static LinkedHashMap<Double, String> adRevenueMapByThreeDays;

    /**
     * Maps a store product ID to its price as a double; 22 IDs are listed and get returns null for
     * any other.
     */
    public static HashMap<String, Double> productPriceMap;

    static {
        // Level tracking
        eventIdMap.put("passlvl1", "uwc4t7"); // passlvl1
        eventIdMap.put("passlvl3", "vqb7xb"); // passlvl3
        eventIdMap.put("passlvl5", "ve3tbs"); // passlvl5
        eventIdMap.put("passlvl10", "mdxj6r"); // passlvl10
        eventIdMap.put("passlvl8", "kn6fq0"); // passlvl8
        eventIdMap.put("passlvl11", "7noeag"); // passlvl11
        eventIdMap.put("passlvl13", "iyg830"); // passlvl13

        // Ad tracking
        eventIdMap.put("ad_video_play", "kawlrh"); // ad_video_play
        eventIdMap.put("ad_interstitial_play", "cut93d"); // ad_interstitial_play


        // ========================== IAP tracking ===============================
        // LifeTimeValue(LTV)
        eventIdMap.put("r_003", "9f13zf");
        // Each r_ name is the value revenueMap stores for one threshold, e.g. 0.05 goes to r_005
        // and then to the code on this line. A name missing here would leave that threshold with
        // no code.
        eventIdMap.put("r_005", "ponppx");
        eventIdMap.put("r_008", "36w9un");
        eventIdMap.put("r_01", "1vo0ii");
        eventIdMap.put("r_015", "fknvzu");
        eventIdMap.put("r_02", "rug2x8");
        eventIdMap.put("r_03", "wri1kw");
        eventIdMap.put("r_04", "4ri4cp");
        eventIdMap.put("r_05", "pxfi6k");
        eventIdMap.put("r_06", "xpptza");
        eventIdMap.put("r_07", "1js4l3");
        eventIdMap.put("r_08", "5a8na9");
        eventIdMap.put("r_09", "ig2xhf");
        eventIdMap.put("r_1", "5g7pks");
        eventIdMap.put("r_12", "p6vxpf");
        eventIdMap.put("r_14", "a0883v");
        eventIdMap.put("r_16", "m2ukrz");
        eventIdMap.put("r_2", "h9lcb6");

        // The ad_r_ names pair with adRevenueMap the same way, e.g. 0.03 goes to ad_r_003 and then
        // to the code on this line.
        eventIdMap.put("ad_r_003", "n73cpk");
        eventIdMap.put("ad_r_005", "6en1px");
        eventIdMap.put("ad_r_008", "lkf6ay");
        eventIdMap.put("ad_r_01", "ijf8h7");
        eventIdMap.put("ad_r_015", "cui1iz");
        eventIdMap.put("ad_r_02", "mel91t");
        eventIdMap.put("ad_r_03", "mrdbqo");
        eventIdMap.put("ad_r_04", "b718dx");
        eventIdMap.put("ad_r_05", "qvd07s");
        eventIdMap.put("ad_r_06", "8vhb7h");
        eventIdMap.put("ad_r_07", "q8lsca");
        eventIdMap.put("ad_r_08", "n3jjos");
        eventIdMap.put("ad_r_09", "e1ps7b");
        eventIdMap.put("ad_r_1", "azz19j");
        eventIdMap.put("ad_r_12", "yt411e");
        eventIdMap.put("ad_r_14", "ymzjg1");
        eventIdMap.put("ad_r_16", "8or3i1");
        eventIdMap.put("ad_r_2", "hy78iu");


        // LTV 3 days
        eventIdMap.put("rd3_0045", "bv1trb");
        // rd3_ names are the values of revenueMapByThreeDays, e.g. 0.075 goes to rd3_0075 and then
        // to this line's code.
        eventIdMap.put("rd3_0075", "p8q0xo");
        eventIdMap.put("rd3_012", "9y5jdd");
        eventIdMap.put("rd3_015", "3xjhhs");
        eventIdMap.put("rd3_0225", "9pi3w9");
        eventIdMap.put("rd3_03", "m1nvbu");
        eventIdMap.put("rd3_045", "4pt55z");
        eventIdMap.put("rd3_06", "scugu7");
        eventIdMap.put("rd3_075", "349shk");
        eventIdMap.put("rd3_09", "juv2rb");
        eventIdMap.put("rd3_105", "q020wy");
        eventIdMap.put("rd3_12", "ym02ss");
        eventIdMap.put("rd3_135", "roi3k9");
        eventIdMap.put("rd3_15", "tbyjtx");
        eventIdMap.put("rd3_18", "h6mv6j");
        eventIdMap.put("rd3_21", "q9dca0");
        eventIdMap.put("rd3_24", "rrwbw9");
        eventIdMap.put("rd3_3", "450xgh");

        // ad_rd3_ names are the values of adRevenueMapByThreeDays, e.g. 0.045 goes to ad_rd3_0045
        // and then to this line's code.
        eventIdMap.put("ad_rd3_0045", "c5d91m");
        eventIdMap.put("ad_rd3_0075", "z7ykq3");
        eventIdMap.put("ad_rd3_012", "imfjfj");
        eventIdMap.put("ad_rd3_015", "6n39pv");
        eventIdMap.put("ad_rd3_0225", "n52t3e");
        eventIdMap.put("ad_rd3_03", "9t05rq");
        eventIdMap.put("ad_rd3_045", "eylxhw");
        eventIdMap.put("ad_rd3_06", "4x0omh");
        eventIdMap.put("ad_rd3_075", "64nm5a");
        eventIdMap.put("ad_rd3_09", "69jf5k");
        eventIdMap.put("ad_rd3_105", "wugqmm");
        eventIdMap.put("ad_rd3_12", "p0dis2");
        eventIdMap.put("ad_rd3_135", "uhw5gz");
        eventIdMap.put("ad_rd3_15", "1w7xuj");
        eventIdMap.put("ad_rd3_18", "oe9xyr");
        eventIdMap.put("ad_rd3_21", "h5qbvz");
        eventIdMap.put("ad_rd3_24", "1qrikp");
        eventIdMap.put("ad_rd3_3", "tm6ya5");



        // ================ Revenue Event ====================
        // IAP Revenue
        revenueMap = new LinkedHashMap<>();
        // Entries are put in ascending order and LinkedHashMap keeps that order when iterated. A
        // new threshold inserted out of place would also come out of place in any loop over this
        // map.
        revenueMap.put(0.03d, "r_003");
        revenueMap.put(0.05d, "r_005");
        revenueMap.put(0.08d, "r_008");
        revenueMap.put(0.10d, "r_01");
        revenueMap.put(0.15d, "r_015");
        revenueMap.put(0.20d, "r_02");
        revenueMap.put(0.30d, "r_03");
        revenueMap.put(0.40d, "r_04");
        revenueMap.put(0.50d, "r_05");
        revenueMap.put(0.60d, "r_06");
        revenueMap.put(0.70d, "r_07");
        revenueMap.put(0.80d, "r_08");
        revenueMap.put(0.90d, "r_09");
        revenueMap.put(1.00d, "r_1");
        revenueMap.put(1.20d, "r_12");
        revenueMap.put(1.40d, "r_14");
        revenueMap.put(1.60d, "r_16");
        revenueMap.put(2.00d, "r_2");


        // LTV by 3 days
        revenueMapByThreeDays = new LinkedHashMap<>();
        // Putting a key that is already present replaces its name but keeps its original position,
        // so each threshold appears here once.
        revenueMapByThreeDays.put(0.045d, "rd3_0045");
        revenueMapByThreeDays.put(0.075d, "rd3_0075");
        revenueMapByThreeDays.put(0.12d, "rd3_012");
        revenueMapByThreeDays.put(0.15d, "rd3_015");
        revenueMapByThreeDays.put(0.225d, "rd3_0225");
        revenueMapByThreeDays.put(0.30d, "rd3_03");
        revenueMapByThreeDays.put(0.45d, "rd3_045");
        revenueMapByThreeDays.put(0.60d, "rd3_06");
        revenueMapByThreeDays.put(0.75d, "rd3_075");
        revenueMapByThreeDays.put(0.90d, "rd3_09");
        revenueMapByThreeDays.put(1.05d, "rd3_105");
        revenueMapByThreeDays.put(1.20d, "rd3_12");
        revenueMapByThreeDays.put(1.35d, "rd3_135");
        revenueMapByThreeDays.put(1.50d, "rd3_15");
        revenueMapByThreeDays.put(1.80d, "rd3_18");
        revenueMapByThreeDays.put(2.10d, "rd3_21");
        revenueMapByThreeDays.put(2.40d, "rd3_24");
        revenueMapByThreeDays.put(3.00d, "rd3_3");


        // AD Revenue
        adRevenueMap = new LinkedHashMap<>();
        // Mirrors revenueMap key for key, and only the names gain the ad_ prefix. Ad revenue and
        // purchase revenue therefore pass the same thresholds but reach different codes.
        adRevenueMap.put(0.03d, "ad_r_003");
        adRevenueMap.put(0.05d, "ad_r_005");
        adRevenueMap.put(0.08d, "ad_r_008");
        adRevenueMap.put(0.10d, "ad_r_01");
        adRevenueMap.put(0.15d, "ad_r_015");
        adRevenueMap.put(0.20d, "ad_r_02");
        adRevenueMap.put(0.30d, "ad_r_03");
        adRevenueMap.put(0.40d, "ad_r_04");
        adRevenueMap.put(0.50d, "ad_r_05");
        adRevenueMap.put(0.60d, "ad_r_06");
        adRevenueMap.put(0.70d, "ad_r_07");
        adRevenueMap.put(0.80d, "ad_r_08");
        adRevenueMap.put(0.90d, "ad_r_09");
        adRevenueMap.put(1.00d, "ad_r_1");
        adRevenueMap.put(1.20d, "ad_r_12");
        adRevenueMap.put(1.40d, "ad_r_14");
        adRevenueMap.put(1.60d, "ad_r_16");
        adRevenueMap.put(2.00d, "ad_r_2");


        // AD LTV by 3 days
        adRevenueMapByThreeDays = new LinkedHashMap<>();
        adRevenueMapByThreeDays.put(0.045d, "ad_rd3_0045");
        adRevenueMapByThreeDays.put(0.075d, "ad_rd3_0075");
        adRevenueMapByThreeDays.put(0.12d, "ad_rd3_012");
        adRevenueMapByThreeDays.put(0.15d, "ad_rd3_015");
        adRevenueMapByThreeDays.put(0.225d, "ad_rd3_0225");
        adRevenueMapByThreeDays.put(0.30d, "ad_rd3_03");
        adRevenueMapByThreeDays.put(0.45d, "ad_rd3_045");
        adRevenueMapByThreeDays.put(0.60d, "ad_rd3_06");
        adRevenueMapByThreeDays.put(0.75d, "ad_rd3_075");
        adRevenueMapByThreeDays.put(0.90d, "ad_rd3_09");
        adRevenueMapByThreeDays.put(1.05d, "ad_rd3_105");
        adRevenueMapByThreeDays.put(1.20d, "ad_rd3_12");
        adRevenueMapByThreeDays.put(1.35d, "ad_rd3_135");
        adRevenueMapByThreeDays.put(1.50d, "ad_rd3_15");
        adRevenueMapByThreeDays.put(1.80d, "ad_rd3_18");
        adRevenueMapByThreeDays.put(2.10d, "ad_rd3_21");
        adRevenueMapByThreeDays.put(2.40d, "ad_rd3_24");
        // 3.00 is the highest threshold in any of the four maps; no entry lies above it.
        adRevenueMapByThreeDays.put(3.00d, "ad_rd3_3");


        // ================ Product Price ========================
        productPriceMap = new HashMap<>();
        // Where an ID ends in digits they equal the price in hundredths, e.g. coin.1499 has 14.99
        // and beginnerpack.099 has 0.99. nopopupads has no such suffix and costs 5.99.
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.199", 1.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.799", 7.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.1499", 14.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.2999", 29.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.5499", 54.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.9999", 99.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.beginnerpack.199", 1.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.beginnerpack.099", 0.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.nopopupads", 5.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.nopopupadspack.799", 7.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.battlepass.299", 2.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.battlepass.699", 6.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.itempack.199", 1.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.itempack.799", 7.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.199", 1.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.499", 4.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.999", 9.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.1499", 14.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.2999", 29.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.4999",49.99);
        // HashMap ignores insertion order, so this coin ID placed after the special packs is
        // looked up like the others. A duplicate ID would overwrite the earlier price.
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.coin.099",  0.99);
        productPriceMap.put("com.kiwigames.busdontstop.puzzle.specialpack.599", 5.99);
    }
}
