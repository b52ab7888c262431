/*
 * Keeps a JSON array of features waiting to be installed in pending_apps.json, under the plugin's
 * configuration location. Each element has the form {"id", "repos", "ius"}, where repos and ius
 * are string arrays. Every query or change reads the whole file through
 * _getPendingFeaturesToInstall, and each change rewrites the whole array, so the file is the only
 * shared state. Entries are compared by their serialized JSON as built by toJSonObject, so a
 * feature matches only when its id, repos and ius strings are all identical. FeatureToInstall
 * hands one entry to callers as lists.
 */
package com.ti.ccstudio.app.center.internal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the file which tracks features pending to be installed.
 */
public class FeaturesTracker {
    /**
     * Keeps the lists exactly as passed; an entry written through toJSonObject reads back with one
     * element in each list.
     */
    public static class FeatureToInstall {
        public final String id;
        public final List<String> repos;
        public final List<String> ius;

        /**
         * Constructor.
         * 
         * @param id
         * @param repos
         * @param ius
         */
        public FeatureToInstall(String id, List<String> repos, List<String> ius) {
            this.id = id;
            this.repos = repos;
            this.ius = ius;
        }
    }

    private synchronized static File getPendingAppsFile() throws IOException {
        // Needs an active CCSAppCenter; when the file does not exist it is created empty, and that
        // empty file later reads as an empty array.
        File pendingAppsFile = CCSAppCenter.getDefault().getConfigurationLocation().append("pending_apps.json").toFile(); //$NON-NLS-1$
        if(!pendingAppsFile.exists()) {
            pendingAppsFile.createNewFile();
        }
        return pendingAppsFile;
    }

    private static JSONArray _getPendingFeaturesToInstall() {
        JSONArray pendingApps = new JSONArray();
        try {
            BufferedReader rd = new BufferedReader(new FileReader(getPendingAppsFile()));
            String buffer = ""; //$NON-NLS-1$
            String line;
            while ((line = rd.readLine()) != null) {
                // Lines are joined again with "\n", so the parser sees the stored text apart from
                // line endings.
                buffer += line + "\n";
            }
            rd.close();

            // Blank or whitespace-only content gives an empty array; unreadable or malformed
            // content is logged and also gives an empty array, so the next change writes over that
            // content.
            if(buffer.trim().length() != 0) {
                pendingApps = new JSONArray(buffer);
            }

            return pendingApps;
        } catch (Throwable t) {
            CCSAppCenter.log(t);
        }

        return pendingApps;
    }

    /**
     * repos and ius are each stored as a one-element array holding the whole string, so "a,b"
     * stays the single element "a,b"; a null argument becomes the text "null" through
     * String.valueOf.
     */
    private static JSONObject toJSonObject(String id, String repos, String ius) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", String.valueOf(id)); //$NON-NLS-1$
        object.put("repos", new JSONArray().put(String.valueOf(repos))); //$NON-NLS-1$
        object.put("ius", new JSONArray().put(String.valueOf(ius))); //$NON-NLS-1$
        return object;
    }

    /**
     * Deletes the tracker file.
     */
    public static void clear() {
        try {
            // getPendingAppsFile creates the file when it does not exist, so there is a file to
            // delete; the next access creates an empty one again.
            getPendingAppsFile().delete();
        } catch (IOException e) {
            CCSAppCenter.log(e);
        }
    }

    /**
     * Returns a list of FeatureToInstall objects which are pending to be installed.
     * 
     * @return
     */
    public static List<FeatureToInstall> getFeaturesPendingToInstall() {
        List<FeatureToInstall> results = new ArrayList<FeatureToInstall>();
        try {
            JSONArray pendingFeatures = _getPendingFeaturesToInstall();
            for (int i = 0; i < pendingFeatures.length(); i++) {
                // An entry that is not an object, lacks a key or holds non-string items throws;
                // the error is logged, and the features collected so far are returned.
                JSONObject feature = (JSONObject) pendingFeatures.get(i);
                String id = feature.getString("id"); //$NON-NLS-1$
                JSONArray repos = feature.getJSONArray("repos"); //$NON-NLS-1$
                JSONArray ius = feature.getJSONArray("ius"); //$NON-NLS-1$

                List<String> iusList = new ArrayList<String>();

                for (int j = 0; j < ius.length(); j++) {
                    iusList.add((String) ius.get(j));
                }

                List<String> reposList = new ArrayList<String>();

                for (int j = 0; j < repos.length(); j++) {
                    reposList.add((String) repos.get(j));
                }

                results.add(new FeatureToInstall(id, reposList, iusList));
            }

            return results;
        } catch (Exception e) {
            CCSAppCenter.log(e);
        }

        return results;
    }

    /**
     * Add or remove feature from tracker, the tracker's file will be update accordingly with the change performed.
     * 
     * @param id
     * @param repos
     * @param ius
     * @return Whether or not it has been added (true) or removed.
     */
    public static boolean toggleFeaturesToTrack(String id, String repos, String ius) {
        try {
            JSONObject feature = toJSonObject(id, repos, ius);

            JSONArray pendingFeatures = _getPendingFeaturesToInstall();
            for (int i = 0; i < pendingFeatures.length(); i++) {
                JSONObject object = (JSONObject) pendingFeatures.get(i);
                // On an exact match the entry is removed, the file is rewritten and false is
                // returned; otherwise the feature is appended and true is returned. Errors are
                // logged and also return false, so false alone does not mean removed.
                if (feature.toString().equals(object.toString())) {
                    pendingFeatures.remove(i);

                    BufferedWriter wr = new BufferedWriter(new FileWriter(getPendingAppsFile()));
                    // Written with four-space indentation; FileWriter truncates the old content
                    // first.
                    wr.write(pendingFeatures.toString(4));
                    wr.close();

                    return false;
                }
            }

            pendingFeatures.put(feature);

            BufferedWriter wr = new BufferedWriter(new FileWriter(getPendingAppsFile()));
            wr.write(pendingFeatures.toString(4));
            wr.close();

            return true;
        } catch (Exception e) {
            CCSAppCenter.log(e);
        }

        return false;
    }

    /**
     * Add feature to tracker.
     * 
     * @param feature
     */
    public static void addFeaturesToTracker(FeatureToInstall feature) {
        String ius = ""; //$NON-NLS-1$
        int size = feature.ius.size();
        for (int i = 0; i < size; i++) {
            // Joins the list with commas and no trailing comma, so ius ["a","b"] gives "a,b" and
            // is stored as the single element "a,b"; an empty list gives "".
            ius += feature.ius.get(i) + ((i < (size - 1)) ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        String repos = ""; //$NON-NLS-1$
        size = feature.repos.size();
        for (int i = 0; i < size; i++) {
            repos += feature.repos.get(i) + ((i < (size - 1)) ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        addFeaturesToTracker(feature.id, repos, ius);
    }

    /**
     * Add feature to tracker.
     * 
     * @param id
     * @param repo
     * @param ius
     */
    public static void addFeaturesToTracker(String id, String repo, String ius) {
        try {
            JSONObject feature = toJSonObject(id, repo, ius);

            JSONArray pendingFeatures = _getPendingFeaturesToInstall();
            for (int i = 0; i < pendingFeatures.length(); i++) {
                JSONObject object = (JSONObject) pendingFeatures.get(i);
                // A feature already tracked returns without rewriting the file, so adding it twice
                // leaves one entry.
                if (feature.toString().equals(object.toString())) {
                    return;
                }
            }

            pendingFeatures.put(feature);

            BufferedWriter wr = new BufferedWriter(new FileWriter(getPendingAppsFile()));
            wr.write(pendingFeatures.toString(4));
            wr.close();
        } catch (Exception e) {
            CCSAppCenter.log(e);
        }
    }

    /**
     * Removes a feature from the FeatureTracker
     * 
     * @param id
     * @param repo
     * @param ius
     */
    public static void removeFeaturesFromTracker(String id, String repo, String ius) {
        try {
            JSONObject feature = toJSonObject(id, repo, ius);

            JSONArray pendingFeatures = _getPendingFeaturesToInstall();
            for (int i = 0; i < pendingFeatures.length(); i++) {
                JSONObject object = (JSONObject) pendingFeatures.get(i);
                // Only the first match is removed; when nothing matches, the file is not
                // rewritten.
                if (feature.toString().equals(object.toString())) {
                    pendingFeatures.remove(i);

                    BufferedWriter wr = new BufferedWriter(new FileWriter(getPendingAppsFile()));
                    wr.write(pendingFeatures.toString(4));
                    wr.close();

                    return;
                }
            }
        } catch (Exception e) {
            CCSAppCenter.log(e);
        }
    }

    /**
     * Returns true/false depending on whether the feature specified is
     * in the tracker.
     * 
     * @param id
     * @param repos
     * @param ius
     * @return boolean whether the feature is in the tracker.
     */
    public static boolean isFeaturesPendingToInstall(String id, String repos, String ius) {
        try {
            // Uses the same serialized comparison as the other methods; read or build errors are
            // logged and reported as false.
            JSONObject feature = toJSonObject(id, repos, ius);

            JSONArray pendingFeatures = _getPendingFeaturesToInstall();
            for (int i = 0; i < pendingFeatures.length(); i++) {
                JSONObject object = (JSONObject) pendingFeatures.get(i);
                if (feature.toString().equals(object.toString())) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            CCSAppCenter.log(e);
        }

        return false;
    }
}
