// Stand-in for the hybrid-app engine's (APICloud) AppInfo: the app's config as the engine hands it to delegates.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/** Feature values of the app's config: {@code features: {<feature>: {<key>: <value>}}} in the modules file. */
public class AppInfo {
    private final JSONObject features;

    public AppInfo(JSONObject features) {
        this.features = features != null ? features : new JSONObject();
    }

    /** The value of {@code key} under feature {@code featureName}, or null when the config has none. */
    public String getFeatureValue(String featureName, String key) {
        JSONObject feature = features.optJSONObject(featureName);
        if (feature == null || !feature.has(key)) {
            return null;
        }
        return feature.optString(key);
    }
}
