/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration
{
    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;
    private final List<String> testDeviceIds;

    private RequestConfiguration(int _tag, String _rating, List<String> _testDeviceIds)
    {
        tagForChildDirectedTreatment = _tag;
        maxAdContentRating = _rating;
        testDeviceIds = _testDeviceIds;
    }

    public int getTagForChildDirectedTreatment()
    {
        return tagForChildDirectedTreatment;
    }

    public String getMaxAdContentRating()
    {
        return maxAdContentRating;
    }

    public List<String> getTestDeviceIds()
    {
        return new ArrayList<>(testDeviceIds);
    }

    public Builder toBuilder()
    {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating).setTestDeviceIds(testDeviceIds);
    }

    public static class Builder
    {
        private int tag = -1;
        private String rating = "";
        private List<String> ids = new ArrayList<>();

        public Builder setTagForChildDirectedTreatment(int _tag)
        {
            tag = _tag;
            return this;
        }

        /**
         * Any string is stored here, where the SDK keeps only its defined ratings (G, PG, T, MA)
         * and ignores other values.
         */
        public Builder setMaxAdContentRating(String _rating)
        {
            rating = _rating;
            return this;
        }

        public Builder setTestDeviceIds(List<String> _testDeviceIds)
        {
            ids = new ArrayList<>(_testDeviceIds);
            return this;
        }

        public RequestConfiguration build()
        {
            return new RequestConfiguration(tag, rating, ids);
        }
    }
}
