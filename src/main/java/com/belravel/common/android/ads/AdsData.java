package com.belravel.common.android.ads;

import java.util.List;
import java.util.Map;

/**
 * The ads that feeds carry.
 */
public class AdsData {

    public static class Ad {
        public String id;
        public String type;
        public String title;
        public String image_url;
        public String clickthrough_url;
        public String doubleclick_id;
        public DfpCustomParametersMapping dfpCustomParametersMapping;
        /** A gallery tile ad: "2x2" or "4x1" tiles of images, from grid row start_row. */
        public String configuration;
        public int start_row;
        public List<String> images;
    }

    /** Targeting values sent with a DOUBLECLICK ad request, by key. */
    public static class DfpCustomParametersMapping {
        public Map<String, List<String>> custom_parameters;
    }
}
