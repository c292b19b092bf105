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
    }

    /** Targeting values sent with a DOUBLECLICK ad request, by key. */
    public static class DfpCustomParametersMapping {
        public Map<String, List<String>> custom_parameters;
    }
}
