/*
 * Runs on its own thread to bring two locally stored lists of promoted-app entries, a main list
 * and an exit list, in line with a catalog and a selection of app numbers fetched over HTTP. run
 * calls refreshAllAds, which reads four JSON files under the app's external files directory,
 * fetches the catalog and selection, and replaces the saved catalog when the server's version
 * number is higher. It then hands everything to syncAds, which compares the comma-separated number
 * lists saved on the phone with the server's, updates or rebuilds each list entry by entry through
 * updateAdEntry, downloads icons as needed, and writes changed files back on short-lived
 * background threads. The change flags, the cached copies and iconSuffix are instance state shared
 * across these calls, so iconSuffix must be set before any parsing or matching.
 */
package galsavio.new_year_2015_fireworks.exitpage_new;

import android.content.Context;

import galsavio.new_year_2015_fireworks.exitpage_new.model.ExitPageData;
import galsavio.new_year_2015_fireworks.exitpage_new.model.ExitPageLabel;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.exitpage_new.callback.ExitPageListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread so that start() performs the whole read, fetch and sync off the caller's thread;
 * the listener callbacks fired from saveMainAds and saveExitAds therefore also run on this thread
 * rather than on the caller's.
 */
public class AdsSyncTask extends Thread {

    static String[] storeLinks = {"market://details?id=com.example.app1",
            "market://details?id=com.example.app2",
            "market://details?id=com.example.app3",
            "market://details?id=com.example.app4", "market://details?id=com.example.app5",
            "market://details?id=com.example.app6",
            "market://details?id=com.example.app7",
            "market://details?id=com.example.app8", "market://details?id=com.example.app9"};
    static String[] appTitles = {"Funny Photo Editor", "Romantic Love Photo Frames", "Waterfall Photo Frames",
            "Photo Editor All", "Gif Maker", "Aquarium Live Wallpaper", "Love Photo Frames HD",
            "Waterfall Photo Frames 2", "Pic Frames Collage"};

    /**
     * Used for the external files directory and for the network checks in refreshAllAds and
     * downloadIcon.
     */
    private final Context context;
    /**
     * Receives onPageHidden after each saveMainAds call and onPageShown after each saveExitAds
     * call, whether or not anything was written, so it must not be null.
     */
    private final ExitPageListener listener;
    /**
     * Snapshots of the main and exit lists taken at the start of a syncAds update pass.
     * updateAdEntry edits entries in place, so findVersion reads from these copies to see version
     * counts as they were before this pass changed them.
     */
    private final ArrayList<ExitPageData> cachedMainAds = new ArrayList<>();
    private final ArrayList<ExitPageData> cachedExitAds = new ArrayList<>();
    // path to numbers file
    private final String appsNumbersPath;
    // path to main ads file
    private final String mainAdsPath;
    // path to exit ads file
    private final String exitAdsPath;
    // path to all apps file
    private final String allAppsPath;
    // this directory will keep any icons for the ads
    private final String appsDirectory;
    /**
     * Set when a main or exit entry is rewritten, or when a list's numbers change or a first-time
     * build runs; syncAds checks them to decide which list files to save.
     */
    private boolean mainChanged = false;
    private boolean exitChanged = false;
    // any kinda of changed included
    private boolean appNumbersChanged = false;
    /**
     * Appended to each app number to form an icon file name. It is null until refreshAllAds
     * assigns it, and Java string concatenation turns null into the text null, so every parse and
     * icon-name match must come after that assignment.
     */
    private String iconSuffix;

    /**
     * Only builds file paths; nothing is read, fetched or written until the thread is started.
     */
    public AdsSyncTask(Context _context, ExitPageListener _listener) {
        super();

        context = _context;
        listener = _listener;

        // All four script files and the icon directory live under the app-specific external files
        // directory. The icon directory path ends with a slash, so downloadIcon and updateAdEntry
        // append file names to it directly.
        appsNumbersPath = context.getExternalFilesDir(null).getAbsolutePath() + "/.Promo/scripts/vs_appsnumbers.txt";
        mainAdsPath = context.getExternalFilesDir(null).getAbsolutePath() + "/.Promo/scripts/vs_mainAds.txt";
        exitAdsPath = context.getExternalFilesDir(null).getAbsolutePath() + "/.Promo/scripts/vs_exitAds.txt";
        allAppsPath = context.getExternalFilesDir(null).getAbsolutePath() + "/.Promo/scripts/vs_allapps.txt";
        appsDirectory = context.getExternalFilesDir(null).getAbsolutePath() + "/.Promo/apps/";
    }

    /**
     * Refreshes one saved entry from the matching catalog entry. Going by how the entries are
     * saved and parsed, title holds the app name, subtitle the icon file name, imageUrl the store
     * link, linkUrl the local icon path and count the version number. path is the icon file name,
     * such as 12.png; runningFor picks which change flag to raise.
     */
    private void updateAdEntry(ExitPageData local, ExitPageData remote, String path, Context context, int runningFor) {
        // No icon on disk yet: download it and take every field from the catalog entry.
        if (!hasLocalIcon(path)) {
            try {
                // download
                String link = downloadIcon("https://storage.googleapis.com/example-promo/pngs/" + path, path, context);
                // linkUrl takes whatever downloadIcon returns, which is null when the device is
                // offline or the download hits an IOException; the other fields are still copied.
                local.setLinkUrl(link);
                local.setTitle(remote.getTitle());
                local.setSubtitle(path);
                local.setImageUrl(remote.getImageUrl());
                local.setCount(remote.getCount());

                // runningFor 0 flags the exit list and 1 the main list; any other value still
                // updates the entry but raises no flag, so nothing would be saved for it.
                if (runningFor == 0) {
                    // exit ads
                    exitChanged = true;
                } else if (runningFor == 1) {
                    // main ads
                    mainChanged = true;
                }
            } catch (Exception e) {
                // Any exception here leaves the entry and both flags as they were before this
                // call.
                e.printStackTrace();
            }
        } else {
            // local icon file already exists
            int oldVersion = findVersion(path, cachedExitAds, cachedMainAds);

            // findVersion returns 0 when no cached entry has this icon name, which skips the
            // version check and falls through to the field comparison. Example: a cached version
            // of 3 and a catalog count of 4 re-download the icon; a count of 3 or lower keeps the
            // existing file.
            if (oldVersion != 0 && remote.getCount() > oldVersion) {
                // this app has been update on version
                try {
                    // re-download
                    String link = downloadIcon("https://storage.googleapis.com/example-promo/pngs/" + path, path, context);
                    local.setLinkUrl(link);
                    local.setTitle(remote.getTitle());
                    local.setSubtitle(path);
                    local.setImageUrl(remote.getImageUrl());
                    local.setCount(remote.getCount());

                    if (runningFor == 0) {
                        // exit ads
                        exitChanged = true;
                    } else if (runningFor == 1) {
                        // main ads
                        mainChanged = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!remote.getImageUrl().equals(local.getImageUrl()) ||
                    !remote.getTitle().equals(local.getTitle()) ||
                    !remote.getSubtitle().equals(local.getSubtitle())) {
                // data differs, overwrite with new data and keep the local icon
                local.setTitle(remote.getTitle());
                // Reached when the store link, title or icon name differs, with no version rise; a
                // change in count alone never reaches here. linkUrl is pointed at the existing
                // file under appsDirectory instead of downloading again.
                local.setLinkUrl(appsDirectory + path);
                local.setSubtitle(path);
                local.setImageUrl(remote.getImageUrl());
                local.setCount(remote.getCount());

                if (runningFor == 0) {
                    // exit ads
                    exitChanged = true;
                } else if (runningFor == 1) {
                    // main ads
                    mainChanged = true;
                }
            }
        }
    }

    /**
     * Serializes the main list to its file on a new thread and returns at once; a null or empty
     * list starts no thread, so an existing file is left as it is.
     */
    private void saveMainAds(final ArrayList<ExitPageData> mainAds) {
        try {
            if (mainAds != null && mainAds.size() > 0) {
                // The lambda reads mainAds after this method has returned, so the caller must
                // leave that list unchanged until the write finishes.
                new Thread(() -> {
                    JSONObject mainObject = new JSONObject();

                    JSONArray mainADS = new JSONArray();

                    String global = null;

                    try {

                        for (int n = 0; n < mainAds.size(); n++) {

                            ExitPageData data = mainAds.get(n);

                            JSONObject exObject = new JSONObject();

                            // Keys and fields match what parseTheAds reads back: title as
                            // app_name, subtitle as app_icon_link, imageUrl as
                            // app_play_store_link, linkUrl as local_path_for_app_icon, count as
                            // version_number.
                            exObject.put("app_name", data.getTitle());
                            exObject.put("app_icon_link", data.getSubtitle());
                            exObject.put("app_play_store_link", data.getImageUrl());
                            exObject.put("local_path_for_app_icon", data.getLinkUrl());
                            exObject.put("version_number", data.getCount());

                            mainADS.put(n, exObject);
                        }
                        mainObject.put("main_ads", mainADS);

                        global = mainObject.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // global stays null if any put throws, and then nothing is written and the
                    // previous file is kept.
                    if (global != null) {
                        FileOutputStream fos = null;
                        try {
                            File file = new File(mainAdsPath);
                            // Creates the scripts directory on the first save; the old file is
                            // deleted and rewritten whole rather than appended to.
                            file.getParentFile().mkdirs();
                            if (file.exists()) {
                                file.delete();
                            }
                            fos = new FileOutputStream(file);
                            // getBytes uses the platform default charset, the same default
                            // FileReader uses when readAdsFile reads the file back.
                            fos.write(global.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs right after the thread is started, not after the write
            // completes, and it also runs when the list was null or empty.
            notifyListener(listener, 1);
        }
    }

    /**
     * Pairs the nth app number with the nth entry of the selected list and refreshes that entry
     * from the catalog entry whose icon name matches. Entries are edited in place and the same
     * list object is returned. Since positions are matched one to one, the target list must hold
     * at least appNumbers.size() entries.
     */
    private ArrayList<ExitPageData> updateExistingAds(ArrayList<ExitPageData> data, ArrayList<String> appNumbers, ArrayList<ExitPageData> exitAds, ArrayList<ExitPageData> mainAds, Context context, int runningFor) {
        // same # of apps, update based on position
        for (int n = 0; n < appNumbers.size(); n++) {
            ExitPageData entry;
            // runningFor 0 picks the exit list; every other value picks the main list.
            if (runningFor == 0) {
                entry = exitAds.get(n);
            } else {
                entry = mainAds.get(n);
            }
            // Example: number 12 with iconSuffix .png gives 12.png, the same form parseAllAds
            // gives server subtitles, so indexOfIcon can compare them directly.
            String number = appNumbers.get(n);
            // find the local icon name
            String local = number + iconSuffix;
            // find the match at the given position
            int server_index = indexOfIcon(data, local);
            // A number absent from the catalog leaves the entry at that position unchanged.
            if (server_index < 0) {
                continue;
            }
            // find the remote entry
            ExitPageData remote = data.get(server_index);
            // update the entry
            updateAdEntry(entry, remote, local, context, runningFor);
        }
        if (runningFor == 0) {
            return exitAds;
        } else {
            return mainAds;
        }
    }

    /**
     * Used when the server sends fewer numbers than the phone had. Positions within the new count
     * are refreshed the same way updateExistingAds does it, and positions past it are removed from
     * the list, which is edited in place and returned.
     */
    private ArrayList<ExitPageData> shrinkAds(ArrayList<ExitPageData> data, ArrayList<String> appNumbers, ArrayList<ExitPageData> exitAds, ArrayList<ExitPageData> mainAds, Context context, int runningFor) {
        if (runningFor == 0) {
            for (int n = 0; n < exitAds.size(); n++) {
                if (n < appNumbers.size()) {
                    ExitPageData entry = exitAds.get(n);
                    String number = appNumbers.get(n);
                    // find the local icon name
                    String local = number + iconSuffix;
                    // find the match
                    int server_index = indexOfIcon(data, local);
                    if (server_index < 0) {
                        continue;
                    }
                    // find the remote entry
                    ExitPageData remote = data.get(server_index);
                    // update the entry
                    updateAdEntry(entry, remote, local, context, runningFor);
                } else {
                    // Removing shifts the next entry into slot n, so n is stepped back to visit
                    // that slot again. Example: five entries and three numbers remove index 3
                    // twice, leaving three entries.
                    exitAds.remove(n);
                    n--;
                }
            }
        } else {
            for (int n = 0; n < mainAds.size(); n++) {
                if (n < appNumbers.size()) {
                    ExitPageData entry = mainAds.get(n);
                    String number = appNumbers.get(n);
                    // find the local icon name
                    String local = number + iconSuffix;
                    // find the match
                    int server_index = indexOfIcon(data, local);
                    if (server_index < 0) {
                        continue;
                    }
                    // find the remote entry
                    ExitPageData remote = data.get(server_index);
                    // update the entry
                    updateAdEntry(entry, remote, local, context, runningFor);
                } else {
                    mainAds.remove(n);
                    n--;
                }
            }
        }
        if (runningFor == 0) {
            return exitAds;
        } else {
            return mainAds;
        }
    }

    /**
     * Used when the server sends more numbers than the phone had. Existing slots are updated and
     * the rest are appended as blank entries, which updateAdEntry then fills from the catalog.
     */
    private ArrayList<ExitPageData> growAds(ArrayList<ExitPageData> data, ArrayList<String> appNumbers, ArrayList<ExitPageData> exitAds, ArrayList<ExitPageData> mainAds, Context context, int runningFor) {
        for (int n = 0; n < appNumbers.size(); n++) {
            String number = appNumbers.get(n);
            // find the local icon name
            String local = number + iconSuffix;
            // find the match
            int server_index = indexOfIcon(data, local);
            // A skipped number keeps no slot. Example: with three entries and five numbers where
            // the fourth has no catalog match, the fifth number's entry is appended at index 3.
            if (server_index < 0) {
                continue;
            }
            ExitPageData entry;
            if (runningFor == 0) {
                // n is both the number's position and the list slot; once the list is shorter than
                // n, each further match appends one entry.
                if (n < exitAds.size()) {
                    // update
                    entry = exitAds.get(n);
                } else {
                    // add
                    entry = new ExitPageData();
                    exitAds.add(entry);
                }
            } else {
                if (n < mainAds.size()) {
                    // update
                    entry = mainAds.get(n);
                } else {
                    // add
                    entry = new ExitPageData();
                    mainAds.add(entry);
                }
            }
            // find the remote entry
            ExitPageData remote = data.get(server_index);
            // update the entry
            updateAdEntry(entry, remote, local, context, runningFor);
        }
        if (runningFor == 0) {
            return exitAds;
        } else {
            return mainAds;
        }
    }

    /**
     * Decides between updating the saved lists and building them from scratch. The first branch
     * needs every label present and both saved lists non-empty; otherwise, when a phone label or a
     * saved list is null or empty, both lists are rebuilt from the server numbers. Each path saves
     * the lists whose flags are set, then the numbers file.
     */
    private void syncAds(ArrayList<ExitPageData> data, ExitPageLabel fromPhone4Exit, ExitPageLabel fromPhone4Main, ExitPageLabel fromServer4Exit, ExitPageLabel fromServer4Main, ArrayList<ExitPageData> exitAds, ArrayList<ExitPageData> mainAds, Context context) {
        if (fromPhone4Exit != null && fromPhone4Main != null && fromServer4Exit != null && fromServer4Main != null && exitAds != null && exitAds.size() > 0 && mainAds != null && mainAds.size() > 0) {
            ArrayList<ExitPageData> newMainAds;
            ArrayList<ExitPageData> newExitAds;
            // copy for back-up comparisons
            for (ExitPageData d : mainAds) {
                // Copies are taken before any entry is edited, so findVersion sees the versions as
                // they were before this sync.
                cachedMainAds.add(d.copy(d));
            }
            for (ExitPageData d : exitAds) {
                cachedExitAds.add(d.copy(d));
            }
            // Labels are compared as whole strings, so reordering 3,7 to 7,3 counts as a change
            // even though the same numbers are listed.
            if (!fromPhone4Main.getLabel().equals(fromServer4Main.getLabel())) {
                // main app numbers coming from the server have changed
                appNumbersChanged = true;
                // Raised here so the main list is saved even if no entry ends up rewritten.
                mainChanged = true;

                // convert each individual app number from number to list
                String serverNumbers = fromServer4Main.getLabel();
                // split on commas turns 3,7,12 into three numbers; no whitespace is trimmed, so 3,
                // 7 yields a second number with a leading space.
                ArrayList<String> serverAppNumbers = new ArrayList<>(Arrays.asList(serverNumbers.split(",")));
                // convert each individual app number from number to list
                String phoneNumbers = fromPhone4Main.getLabel();
                ArrayList<String> phoneAppNumbers = new ArrayList<>(Arrays.asList(phoneNumbers.split(",")));
                // update the ads
                if (serverAppNumbers.size() == phoneAppNumbers.size()) {
                    // Equal counts update in place, a longer server list grows the saved list, and
                    // a shorter one shrinks it; the count is compared, not which numbers appear.
                    newMainAds = updateExistingAds(data, serverAppNumbers, exitAds, mainAds, context, 1);
                } else if (serverAppNumbers.size() > phoneAppNumbers.size()) {
                    newMainAds = growAds(data, serverAppNumbers, exitAds, mainAds, context, 1);
                } else {
                    newMainAds = shrinkAds(data, serverAppNumbers, exitAds, mainAds, context, 1);
                }
            } else {
                // app numbers coming from the server have not been updated, will check versions of apps
                String mainNumbers = fromServer4Main.getLabel();
                // With unchanged numbers each entry is still refreshed, so a version rise or field
                // change on the server is picked up.
                newMainAds = updateExistingAds(data, new ArrayList<>(Arrays.asList(mainNumbers.split(","))), exitAds, mainAds, context, 1);
            }

            // The main list is saved before the exit list is processed, so when both lists change,
            // onPageHidden fires before onPageShown.
            if (mainChanged) {
                saveMainAds(newMainAds);
            }

            if (!fromPhone4Exit.getLabel().equals(fromServer4Exit.getLabel())) {
                // exit app numbers coming from the server have changed
                appNumbersChanged = true;
                exitChanged = true;

                // convert each individual app number from number to list
                String serverNumbers = fromServer4Exit.getLabel();
                ArrayList<String> serverAppNumbers = new ArrayList<>(Arrays.asList(serverNumbers.split(",")));
                // convert each individual app number from number to list
                String phoneNumbers = fromPhone4Exit.getLabel();
                ArrayList<String> phoneAppNumbers = new ArrayList<>(Arrays.asList(phoneNumbers.split(",")));
                // update the ads
                if (serverAppNumbers.size() == phoneAppNumbers.size()) {
                    // The main list only fills the parameter; with runningFor 0 these helpers read
                    // and change the exit list alone.
                    newExitAds = updateExistingAds(data, serverAppNumbers, exitAds, newMainAds, context, 0);
                } else if (serverAppNumbers.size() > phoneAppNumbers.size()) {
                    newExitAds = growAds(data, serverAppNumbers, exitAds, newMainAds, context, 0);
                } else {
                    newExitAds = shrinkAds(data, serverAppNumbers, exitAds, newMainAds, context, 0);
                }
            } else {
                // app numbers coming from the server have not been updated, will check versions of apps
                String exitNumbers = fromServer4Exit.getLabel();
                newExitAds = updateExistingAds(data, new ArrayList<>(Arrays.asList(exitNumbers.split(","))), exitAds, newMainAds, context, 0);
            }

            if (exitChanged) {
                saveExitAds(newExitAds);
            }

            // The server's labels are stored, so the next run compares against what was just
            // applied.
            if (appNumbersChanged) {
                saveAppNumbers(fromServer4Exit, fromServer4Main);
            }

            // Cleared so copies from this pass do not carry into another syncAds call on this
            // instance.
            cachedMainAds.clear();
            cachedExitAds.clear();
        } else if (fromPhone4Exit == null || fromPhone4Main == null || exitAds == null || mainAds == null || exitAds.size() == 0 || mainAds.size() == 0) {
            // this is the first time enter this block or first time deleted the app from phone

            mainChanged = true;
            // All three flags are raised, so the numbers file is always written and each list file
            // is written when its rebuilt list is non-empty.
            exitChanged = true;
            appNumbersChanged = true;
            // first time no apps
            if (mainAds == null) {
                // A null list comes from parseTheAds when a saved entry lacks its local path; a
                // fresh list is made so the rebuild can proceed.
                mainAds = new ArrayList<>();
            }
            if (exitAds == null) {
                exitAds = new ArrayList<>();
            }
            // Any saved entries are dropped; both lists are rebuilt entirely from the server
            // numbers.
            mainAds.clear();
            exitAds.clear();
            ExitPageLabel fromPhoneNumber = new ExitPageLabel();
            String mainAppNumbers = fromServer4Main.getLabel();
            fromPhoneNumber.setLabel(mainAppNumbers);
            // turn each number into individual nums
            ArrayList<String> mainNumbers = new ArrayList<>(Arrays.asList(mainAppNumbers.split(",")));
            // Each number is handled inside its own try, so one failure drops only that entry and
            // the rest of the list is still built.
            for (int n = 0; n < mainNumbers.size(); n++) {
                try {
                    String number = mainNumbers.get(n);
                    // find the local icon name
                    String local = number + iconSuffix;
                    // indexOfIcon returns -1 on a miss and data.get(-1) throws, so a number with
                    // no catalog match is skipped by the catch below. Every match downloads its
                    // icon, even when a file of that name is already on disk.
                    ExitPageData entry = new ExitPageData();
                    // find the match
                    int server_index = indexOfIcon(data, local);
                    // find the remote entry
                    ExitPageData remote = data.get(server_index);
                    // download
                    String link = downloadIcon("https://storage.googleapis.com/example-promo/pngs/" + local, local, context);
                    entry.setLinkUrl(link);
                    entry.setTitle(remote.getTitle());
                    entry.setSubtitle(local);
                    entry.setImageUrl(remote.getImageUrl());
                    entry.setCount(remote.getCount());
                    // add the entry
                    mainAds.add(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Always true at this point; saveMainAds still skips the write when no entry was
            // built.
            if (mainChanged) {
                saveMainAds(mainAds);
            }
            ExitPageLabel fromphoneNumber4Exit = new ExitPageLabel();
            String exitAppNumbers = fromServer4Exit.getLabel();
            fromphoneNumber4Exit.setLabel(exitAppNumbers);
            // turn each number into individual nums
            ArrayList<String> exitNumbers = new ArrayList<>(Arrays.asList(exitAppNumbers.split(",")));
            // Same build as the main list, applied to the exit numbers.
            for (int n = 0; n < exitNumbers.size(); n++) {
                try {
                    String number = exitNumbers.get(n);
                    // find the local icon name
                    String local = number + iconSuffix;
                    ExitPageData entry = new ExitPageData();
                    // find the match
                    int server_index = indexOfIcon(data, local);
                    // find the remote entry
                    ExitPageData remote = data.get(server_index);
                    // download
                    String link = downloadIcon("https://storage.googleapis.com/example-promo/pngs/" + local, local, context);
                    entry.setLinkUrl(link);
                    entry.setTitle(remote.getTitle());
                    entry.setSubtitle(local);
                    entry.setImageUrl(remote.getImageUrl());
                    entry.setCount(remote.getCount());
                    // add the entry
                    exitAds.add(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (exitChanged) {
                saveExitAds(exitAds);
            }
            if (appNumbersChanged) {
                saveAppNumbers(fromServer4Exit, fromServer4Main);
            }
        }
    }

    /**
     * Matches on the icon file name in the subtitle. It returns -1 when nothing matches, and
     * callers skip that number. Server entries get their suffix in
     * parseAllAds so they compare equal to number plus iconSuffix.
     */
    private int indexOfIcon(ArrayList<ExitPageData> array, String number) {
        // Linear scan returning the first match, so with duplicate icon names later entries are
        // never found.
        for (int n = 0; n < array.size(); n++) {
            ExitPageData data = array.get(n);
            if (data.getSubtitle().equals(number)) {
                return n;
            }
        }
        // A miss is reported as -1.
        return -1;
    }

    /**
     * Turns a saved list file back into entries, reading the array under exit_ads, main_ads or
     * share_ads for runningFor 0, 1 and any other value. A JSON error outside the per-entry path
     * lookup stops parsing and returns the entries read so far, so an empty string or unreadable
     * file gives an empty list.
     */
    private ArrayList<ExitPageData> parseTheAds(final String jsonString, int runningFor) {
        // runningFor 0 = exitAds
        // runningFor 1 = mainAds
        // runningFor 2 = shareAds
        if (runningFor == 0) {

            ArrayList<ExitPageData> results = new ArrayList<>();

            try {
                JSONObject masterObject = new JSONObject(jsonString);

                if (masterObject != JSONObject.NULL) {
                    JSONArray exit_ads = masterObject.getJSONArray("exit_ads");

                    if (exit_ads != null && exit_ads.length() > 0) {

                        for (int i = 0; i < exit_ads.length(); i++) {

                            JSONObject infoObject = exit_ads.getJSONObject(i);
                            if (infoObject != JSONObject.NULL) {
                                ExitPageData exitObject = new ExitPageData();

                                exitObject.setTitle(infoObject.getString("app_name"));
                                exitObject.setSubtitle(infoObject.getString("app_icon_link"));

                                // For the exit and main lists a missing local path makes the whole
                                // method return null instead of a list. refreshAllAds then passes
                                // a null list to syncAds, which sends it to the branch that
                                // rebuilds both lists.
                                try {
                                    String localpath = infoObject.getString("local_path_for_app_icon");
                                    if (localpath != null) {
                                        exitObject.setLinkUrl(localpath);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // The test matches the message org.json gives for a missing
                                    // key; any other JSON error here is only logged and the entry
                                    // is kept without a local path.
                                    if (e.getMessage().equalsIgnoreCase("No value for local_path_for_app_icon")) {
                                        return null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A missing store link or version number throws out to the outer
                                // catch, ending the parse with the entries gathered so far.
                                exitObject.setImageUrl(infoObject.getString("app_play_store_link"));
                                exitObject.setCount(infoObject.getInt("version_number"));

                                results.add(exitObject);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return results;

        } else if (runningFor == 1) {

            ArrayList<ExitPageData> results = new ArrayList<>();

            try {
                JSONObject masterObject = new JSONObject(jsonString);

                if (masterObject != JSONObject.NULL) {
                    JSONArray exit_ads = masterObject.getJSONArray("main_ads");

                    if (exit_ads != null && exit_ads.length() > 0) {

                        for (int i = 0; i < exit_ads.length(); i++) {

                            JSONObject infoObject = exit_ads.getJSONObject(i);
                            if (infoObject != JSONObject.NULL) {
                                ExitPageData exitObject = new ExitPageData();

                                exitObject.setTitle(infoObject.getString("app_name"));
                                exitObject.setSubtitle(infoObject.getString("app_icon_link"));

                                try {
                                    String localpath = infoObject.getString("local_path_for_app_icon");
                                    if (localpath != null) {
                                        exitObject.setLinkUrl(localpath);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (e.getMessage().equalsIgnoreCase("No value for local_path_for_app_icon")) {
                                        return null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                exitObject.setImageUrl(infoObject.getString("app_play_store_link"));
                                exitObject.setCount(infoObject.getInt("version_number"));

                                results.add(exitObject);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return results;

        } else {
            ArrayList<ExitPageData> results = new ArrayList<>();

            try {
                JSONObject masterObject = new JSONObject(jsonString);

                if (masterObject != JSONObject.NULL) {
                    JSONArray exit_ads = masterObject.getJSONArray("share_ads");

                    if (exit_ads != null && exit_ads.length() > 0) {

                        for (int i = 0; i < exit_ads.length(); i++) {

                            JSONObject infoObject = exit_ads.getJSONObject(i);
                            if (infoObject != JSONObject.NULL) {
                                ExitPageData exitObject = new ExitPageData();

                                exitObject.setTitle(infoObject.getString("app_name"));
                                exitObject.setSubtitle(infoObject.getString("app_icon_link"));

                                // Unlike the exit and main cases, a missing local path here is
                                // only logged and the entry is still added.
                                try {
                                    String localpath = infoObject.getString("local_path_for_app_icon");
                                    if (localpath != null) {
                                        exitObject.setLinkUrl(localpath);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                exitObject.setImageUrl(infoObject.getString("app_play_store_link"));
                                exitObject.setCount(infoObject.getInt("version_number"));

                                results.add(exitObject);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return results;
        }
    }

    /**
     * Reads the numbers file written by saveAppNumbers: one object per list whose app_numbers
     * string holds comma-separated numbers. A label object is returned in every case, never null;
     * a missing key or unparsable input leaves its label unset.
     */
    private ExitPageLabel parseLocalAppNumbers(String input, int typeOfTheAppAds) {
        // runningFor 0 = exitAds
        // runningFor 1 = mainAds
        // runningFor 2 = shareAds

        if (typeOfTheAppAds == 0) {
            ExitPageLabel label = new ExitPageLabel();

            try {
                JSONObject masterObject = new JSONObject(input);

                if (masterObject != JSONObject.NULL) {

                    JSONObject object = masterObject.getJSONObject("exit_ads");

                    if (object != JSONObject.NULL) {

                        label.setLabel(object.getString("app_numbers"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return label;
        } else if (typeOfTheAppAds == 1) {
            ExitPageLabel label = new ExitPageLabel();

            try {
                JSONObject masterObject = new JSONObject(input);

                if (masterObject != JSONObject.NULL) {

                    JSONObject object = masterObject.getJSONObject("main_ads");

                    if (object != JSONObject.NULL) {

                        label.setLabel(object.getString("app_numbers"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return label;
        } else {
            ExitPageLabel label = new ExitPageLabel();

            try {
                JSONObject masterObject = new JSONObject(input);

                if (masterObject != JSONObject.NULL) {

                    JSONObject object = masterObject.getJSONObject("share_ads");

                    if (object != JSONObject.NULL) {

                        label.setLabel(object.getString("app_numbers"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return label;
        }
    }

    /**
     * Lines are joined with no separator, which keeps single-line JSON intact; a missing file
     * gives an empty string, which refreshAllAds reads as no saved numbers.
     */
    private String readAppsNumbersFile() {

        StringBuilder builder = new StringBuilder();

        File file = new File(appsNumbersPath);

        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String content;
                while ((content = reader.readLine()) != null) {
                    builder.append(content);
                }
            } catch (IOException e) {
                e.printStackTrace();

                if (builder.length() > 0) {
                    builder.delete(0, builder.length() - 1);
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Same shape and handling as parseLocalAppNumbers, applied to the fetched selection, so the
     * saved and server labels can be compared list by list.
     */
    private ExitPageLabel parseServerAppNumbers(String input, int typeOfTheAppAds) {
        // runningFor 0 = exitAds
        // runningFor 1 = mainAds
        // runningFor 2 = shareAds
        if (typeOfTheAppAds == 0) {
            ExitPageLabel label = new ExitPageLabel();

            try {
                JSONObject masterObject = new JSONObject(input);

                if (masterObject != JSONObject.NULL) {
                    JSONObject object = masterObject.getJSONObject("exit_ads");

                    if (object != JSONObject.NULL) {
                        label.setLabel(object.getString("app_numbers"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return label;
        } else if (typeOfTheAppAds == 1) {
            ExitPageLabel label = new ExitPageLabel();

            try {
                JSONObject masterObject = new JSONObject(input);

                if (masterObject != JSONObject.NULL) {
                    JSONObject object = masterObject.getJSONObject("main_ads");

                    if (object != JSONObject.NULL) {
                        label.setLabel(object.getString("app_numbers"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return label;
        } else {
            ExitPageLabel label = new ExitPageLabel();
            try {
                JSONObject masterObject = new JSONObject(input);

                if (masterObject != JSONObject.NULL) {
                    JSONObject object = masterObject.getJSONObject("share_ads");

                    if (object != JSONObject.NULL) {
                        label.setLabel(object.getString("app_numbers"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return label;
        }
    }

    /**
     * Plain GET of the selection document, with its body joined line by line without separators. A
     * connection failure or an HTTP error status surfaces as IOException; when that happens before
     * any line arrives, the result is an empty string, which refreshAllAds treats as nothing to
     * sync.
     */
    private String fetchSelectedApps() {
        StringBuilder builder = new StringBuilder();

        HttpURLConnection urlConnection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader reader = null;

        try {
            URL url = new URL("https://storage.googleapis.com/example-promo/selectedapps.txt");

            urlConnection = (HttpURLConnection) url.openConnection();
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(bufferedInputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();

            if (builder.length() > 0) {
                builder.delete(0, builder.length() - 1);
            }

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Same fetch as fetchSelectedApps, for the full catalog document that carries a version object
     * and an all_ads array.
     */
    private String fetchAllApps() {

        StringBuilder builder = new StringBuilder();

        HttpURLConnection urlConnection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader reader = null;

        try {
            URL url = new URL("https://storage.googleapis.com/example-promo/allapps.txt");

            urlConnection = (HttpURLConnection) url.openConnection();
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(bufferedInputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();

            if (builder.length() > 0) {
                builder.delete(0, builder.length() - 1);
            }

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds catalog entries from an all_ads array; no local path is read. Any method text other
     * than fromServer, ignoring case, is handled like fromPhone.
     */
    private ArrayList<ExitPageData> parseAllAds(final String jsonString, String method) {

        ArrayList<ExitPageData> results = new ArrayList<>();

        try {
            JSONObject masterObject = new JSONObject(jsonString);

            if (masterObject != JSONObject.NULL) {
                JSONArray exit_ads = masterObject.getJSONArray("all_ads");

                if (exit_ads != null && exit_ads.length() > 0) {

                    for (int i = 0; i < exit_ads.length(); i++) {

                        JSONObject infoObject = exit_ads.getJSONObject(i);
                        if (infoObject != JSONObject.NULL) {
                            ExitPageData exitObject = new ExitPageData();

                            exitObject.setTitle(infoObject.getString("app_name"));
                            // For fetched data the suffix is appended, so 12 becomes 12.png.
                            // saveAllApps stores those suffixed names, so the saved catalog is
                            // read back without adding it again.
                            if (method.equalsIgnoreCase("fromServer")) {
                                exitObject.setSubtitle(infoObject.getString("app_icon_link") + iconSuffix);
                            } else {
                                exitObject.setSubtitle(infoObject.getString("app_icon_link"));
                            }
                            exitObject.setImageUrl(infoObject.getString("app_play_store_link"));
                            exitObject.setCount(infoObject.getInt("version_number"));

                            results.add(exitObject);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Reads the catalog saved by saveAllApps; the result is an empty string when no file exists.
     */
    private String readAllAppsFile() {

        StringBuilder builder = new StringBuilder();

        File file = new File(allAppsPath);

        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();

                if (builder.length() > 0) {
                    builder.delete(0, builder.length() - 1);
                }

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Searches the exit copies before the main copies, so an icon in both lists takes its exit
     * version. A result of 0 means no match, and it also comes back for a stored version of 0,
     * which updateAdEntry treats the same way.
     */
    private int findVersion(String path, ArrayList<ExitPageData> exitAds, ArrayList<ExitPageData> mainAds) {

        for (int n = 0; n < exitAds.size(); n++) {
            ExitPageData data = exitAds.get(n);
            if (path.equals(data.getSubtitle())) {
                return data.getCount();
            }
        }

        for (int n = 0; n < mainAds.size(); n++) {
            ExitPageData data = mainAds.get(n);
            if (path.equals(data.getSubtitle())) {
                return data.getCount();
            }
        }

        return 0;
    }

    /**
     * The exit list as last saved, for the exit page; null or empty when none is saved yet.
     */
    public ArrayList<ExitPageData> readExitAds() {
        // Runs on the calling thread and does not wait for a background save of the exit file
        // started by a running sync.
        return parseTheAds(readAdsFile(0), 0);
    }

    /**
     * Only 0 (exit) and 1 (main) map to a file; any other value leaves file null and returns an
     * empty string.
     */
    private String readAdsFile(int runningFor) {

        StringBuilder builder = new StringBuilder();

        File file = null;

        if (runningFor == 0) {
            file = new File(exitAdsPath);
        } else if (runningFor == 1) {
            file = new File(mainAdsPath);
        }

        if (file != null && file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();

                if (builder.length() > 0) {
                    builder.delete(0, builder.length() - 1);
                }

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Reads version.number from a catalog document; any failure, including an empty string, gives
     * 0. Example: a saved catalog at 5 and a fetched one at 6 make refreshAllAds replace and save
     * the catalog.
     */
    private int parseVersion(String input) {
        int app_version_number = 0;
        try {
            JSONObject masterObject = new JSONObject(input);

            if (masterObject != JSONObject.NULL) {

                JSONObject version = masterObject.getJSONObject("version");

                app_version_number = version.getInt("number");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app_version_number;
    }

    /**
     * Checks existence only; a file of any size counts as present.
     */
    private boolean hasLocalIcon(String appname) {
        String f = appsDirectory + "/" + appname;
        File file = new File(f);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads every piece of saved state first; the lists built here are used only by syncAds, so an
     * offline run, or one whose selection fetch returns nothing, changes no file.
     */
    private void refreshAllAds(Context context) {
        String localAppNumbersString = readAppsNumbersFile();

        String localAllApps = readAllAppsFile();

        String localMainAds = readAdsFile(1);

        String localExitAds = readAdsFile(0);
        ArrayList<ExitPageData> exitAds = new ArrayList<>();
        ArrayList<ExitPageData> mainAds = new ArrayList<>();
        ArrayList<ExitPageData> allAds = new ArrayList<>();
        ExitPageLabel fromPhone4Exit = null;
        ExitPageLabel fromPhone4Main = null;
        int numberOfAds = 0;

        // Must be set before parseAllAds and syncAds, both of which build icon names from it.
        iconSuffix = ".png";

        // With no numbers file both phone labels stay null, which sends syncAds into its rebuild
        // branch.
        if (localAppNumbersString.length() > 0) {
            fromPhone4Exit = parseLocalAppNumbers(localAppNumbersString, 0);
            fromPhone4Main = parseLocalAppNumbers(localAppNumbersString, 1);
        }

        if (localAllApps.length() > 0) {
            // numberOfAds stays 0 when no catalog is saved, so any server version above 0 replaces
            // it.
            numberOfAds = parseVersion(localAllApps);

            allAds = parseAllAds(localAllApps, "fromPhone");
        }

        if (localMainAds.length() > 0) {
            mainAds = parseTheAds(localMainAds, 1);
        }

        if (localExitAds.length() > 0) {
            exitAds = parseTheAds(localExitAds, 0);
        }

        // Every network step, including syncAds and the icon downloads it triggers, runs inside
        // this check and the catch below.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                // Both documents are fetched before either is parsed; each comes back as an empty
                // string on failure and they are handled independently.
                String rawAllApps = fetchAllApps();

                String rawServerAppNumbers = fetchSelectedApps();

                if (rawAllApps.length() > 0) {
                    int serverNumberOfAds = parseVersion(rawAllApps);
                    // When the server version is not higher, the saved catalog is used as is; with
                    // no saved catalog and no newer server version, allAds stays empty and every
                    // icon lookup misses.
                    if (serverNumberOfAds > numberOfAds) {
                        // update all apps
                        allAds.clear();
                        // The fetched entries replace the list before it is saved; the save runs
                        // on its own thread while this thread continues with the new list.
                        allAds = parseAllAds(rawAllApps, "fromServer");
                        // update all apps file
                        saveAllApps(serverNumberOfAds, allAds);
                    }
                }

                if (rawServerAppNumbers.length() > 0) {
                    // Both labels come from the same fetched text, one for each list.
                    ExitPageLabel fromServer4Exit = parseServerAppNumbers(rawServerAppNumbers, 0);
                    ExitPageLabel fromServer4Main = parseServerAppNumbers(rawServerAppNumbers, 1);

                    // check
                    syncAds(allAds, fromPhone4Exit, fromPhone4Main, fromServer4Exit, fromServer4Main, exitAds, mainAds, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 0 calls onPageShown and 1 calls onPageHidden; any other value does nothing.
     */
    private void notifyListener(ExitPageListener listener, int method) {
        if (method == 0) {
            listener.onPageShown();
        } else if (method == 1) {
            listener.onPageHidden();
        }
    }

    /**
     * Writes both server labels on a new thread, in the shape parseLocalAppNumbers reads; nothing
     * is written if either label is null.
     */
    private void saveAppNumbers(final ExitPageLabel exAppNumbers, final ExitPageLabel mainAppNumbers) {
        if (exAppNumbers != null && mainAppNumbers != null) {
            new Thread(() -> {
                JSONObject masterObject = new JSONObject();

                JSONObject exitAdsNum = new JSONObject();

                JSONObject mainAdsNum = new JSONObject();

                String global = null;

                try {
                    exitAdsNum.put("app_numbers", exAppNumbers.getLabel());

                    mainAdsNum.put("app_numbers", mainAppNumbers.getLabel());

                    masterObject.put("exit_ads", exitAdsNum);

                    masterObject.put("main_ads", mainAdsNum);

                    global = masterObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (global != null) {
                    FileOutputStream fos = null;
                    try {
                        File file = new File(appsNumbersPath);
                        file.getParentFile().mkdirs();
                        if (file.exists()) {
                            file.delete();
                        }
                        fos = new FileOutputStream(file);
                        // Same delete-then-write with the default charset as the list saves.
                        fos.write(global.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Stores the catalog with its version number in the shape parseVersion and parseAllAds read;
     * local paths are not stored, and an empty list writes nothing.
     */
    private void saveAllApps(final int serverNumberOfAds, final ArrayList<ExitPageData> allAds) {
        if (allAds != null && allAds.size() > 0) {
            new Thread(() -> {
                JSONObject masterObject = new JSONObject();

                JSONArray allAPps = new JSONArray();

                String global = null;

                try {
                    for (int n = 0; n < allAds.size(); n++) {
                        ExitPageData data = allAds.get(n);
                        JSONObject exitAdsNum = new JSONObject();
                        exitAdsNum.put("app_name", data.getTitle());
                        // Subtitles here already carry the suffix from the fromServer parse, which
                        // is why the saved catalog is read back with fromPhone.
                        exitAdsNum.put("app_icon_link", data.getSubtitle());
                        exitAdsNum.put("app_play_store_link", data.getImageUrl());
                        exitAdsNum.put("version_number", data.getCount());

                        allAPps.put(n, exitAdsNum);
                    }

                    JSONObject version = new JSONObject();
                    version.put("number", serverNumberOfAds);

                    masterObject.put("version", version);

                    masterObject.put("all_ads", allAPps);

                    global = masterObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (global != null) {
                    FileOutputStream fos = null;
                    try {
                        File file = new File(allAppsPath);
                        file.getParentFile().mkdirs();
                        if (file.exists()) {
                            file.delete();
                        }
                        fos = new FileOutputStream(file);
                        fos.write(global.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Writes the exit list the same way saveMainAds writes the main list, to the exit file, and
     * calls onPageShown in its finally block whether or not a write was started.
     */
    private void saveExitAds(final ArrayList<ExitPageData> exitAds) {
        try {
            if (exitAds != null && exitAds.size() > 0) {
                new Thread(() -> {

                    JSONObject masterObject = new JSONObject();

                    JSONArray exitADS = new JSONArray();

                    String global = null;

                    try {

                        for (int n = 0; n < exitAds.size(); n++) {

                            ExitPageData data = exitAds.get(n);

                            JSONObject exObject = new JSONObject();

                            exObject.put("app_name", data.getTitle());
                            exObject.put("app_icon_link", data.getSubtitle());
                            exObject.put("app_play_store_link", data.getImageUrl());
                            exObject.put("local_path_for_app_icon", data.getLinkUrl());
                            exObject.put("version_number", data.getCount());

                            exitADS.put(n, exObject);
                        }
                        masterObject.put("exit_ads", exitADS);

                        global = masterObject.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (global != null) {
                        FileOutputStream fos = null;
                        try {
                            File file = new File(exitAdsPath);
                            file.getParentFile().mkdirs();
                            if (file.exists()) {
                                file.delete();
                            }
                            fos = new FileOutputStream(file);
                            fos.write(global.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on the calling thread right after the writer thread starts, and also when the
            // list was null or empty.
            notifyListener(listener, 0);
        }
    }

    /**
     * Saves the response body under appsDirectory with the given file name and returns its
     * absolute path. The result is null when offline or on any IOException, including an HTTP
     * error status raised by getInputStream, and an empty string for a null url.
     */
    private String downloadIcon(String url, String fileName, Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        if (url == null) {
            return "";
        }
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        FileOutputStream fo = null;
        String linkUrl = null;
        try {
            URL fileURL = new URL(url);
            urlConnection = (HttpURLConnection) fileURL.openConnection();
            is = urlConnection.getInputStream();

            File file = new File(appsDirectory + fileName);
            file.getParentFile().mkdirs();
            // An existing file is replaced, which is how updateAdEntry refreshes an icon whose
            // version went up.
            if (file.exists()) {
                file.delete();
            }
            fo = new FileOutputStream(file);

            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            final byte[] b = new byte[2048];
            int length;

            while ((length = is.read(b)) != -1) {
                fo.write(b, 0, length);
            }

            fo.flush();

            // Set only after the whole body is written and flushed, so a failure part-way through
            // still returns null.
            linkUrl = file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return linkUrl;
    }


    /**
     * Performs the whole sync in one call; any exception escaping refreshAllAds is logged and the
     * thread ends.
     */
    @Override
    public void run() {
        try {
            refreshAllAds(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
