package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.LogTable;
import com.lorvivel.android.database.LorvivelDatabaseHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that clears old log and map files, logs storage data and, if the lorvivel db file
 * exceeds a size threshold, deletes some of the data by order of priority.
 */
public class ClearStorageCommand extends ServiceCommand{
    /**
     * 100 * 1024 * 1024 = 104857600 bytes, or 100 MB. The product fits in an int before widening
     * to long.
     */
    private static long dbSizeLimit = 100 * 1024 * 1024; //in bytes

    public ClearStorageCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public ClearStorageCommand(Context context, JSONObject object) {
        super(context, object);
    }

    @Override
    protected void addFieldsToJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isOfflineCommand() {
        return true;
    }

    /**
     * The network path only triggers a general-commands sync. All storage clean-up happens in
     * onCancel.
     */
    @Override
    public void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync,
                syncSource, SyncType.GENERAL_COMMANDS);
    }

    @Override
    public void onCancel() {
        // Runs on TaskRunner, not the caller's thread. Storage sizes are logged before the
        // database is trimmed, so the log shows them before deletion.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                //Erase log files
                String logPath = Logger.getInstance(context).getLogDirectory();
                // true: only files whose lowercased name contains "lorvivel" are removed. The folder
                // itself survives if other files remain, because File.delete fails on a non-empty
                // directory.
                clearFolder(logPath, true);

                //Permissions maps are saved in app dir
                String mapsPath = context.getFilesDir().getAbsolutePath() + "/" + "nmap" + "/";
                // false: every file under nmap is removed, along with the folders once they are
                // empty.
                clearFolder(mapsPath, false);

                // A DeadObjectException from logStorageData skips database trimming, log-table
                // pruning and app logging for this run.
                try {
                    //log storage status
                    logStorageData();

                    //check if we need to delete some old data from the db.
                    clearDbIfNecessary();

                    //delete old entries from logger table
                    LogTable.getInstance().deleteOldLogs(context);

                    //log apps
                    logApps();
                } catch (DeadObjectException e) {
                }
            }
        };
        TaskRunner.getInstance().execute(context, getClass().getSimpleName(), task);
    }

    /**
     * A missing path or a plain file is ignored.
     */
    private void clearFolder(String path, boolean clearOnlyLorvivel) {
        File folder = new File(path);
        if(folder != null && folder.isDirectory()) {
            clearFiles(folder, clearOnlyLorvivel);
            //this will delete the folder when all files are deleted
            folder.delete();
        }
    }

    /**
     * Recurses into subfolders whatever the flag. A subfolder that still holds kept files stays,
     * because File.delete fails on a non-empty directory.
     */
    private void clearFiles(File folder, boolean clearOnlyLorvivel) {
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFiles(file, clearOnlyLorvivel);
                    //this will delete the folder when all files are deleted
                    file.delete();
                } else {
                    if ((clearOnlyLorvivel && file.getName().toLowerCase().contains("lorvivel")) || !clearOnlyLorvivel) {
                        file.delete();
                        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE,
                                "GeneralCommands", "clearFiles()", file.getName() + " was deleted");
                    }
                }
            }
        } else {
            // Reached for an empty folder, which is deleted and logged. When listFiles returns
            // null, nothing happens.
            if (folder.listFiles() != null && folder.listFiles().length == 0) {
                folder.delete();
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE,
                        "GeneralCommands", "clearFiles()", folder.getName() + " was deleted");
            }
        }
    }

    /**
     * The file size is checked again before each priority, so MEDIUM and HIGH tables are cleared
     * only while the file is still over dbSizeLimit.
     */
    private void clearDbIfNecessary() {
        File neuradb = context.getDatabasePath("lorvivel.db");
        if(neuradb.exists()) {
            float mb = neuradb.length() / (1024f * 1024f);

            //log the current db size
            Logger.getInstance(context.getApplicationContext()).log(Logger.Level.DEBUG,
                    Logger.Category.DATABASE, Logger.Type.STORAGE, "GeneralCommands",
                    "clearDbIfNecessary()", "Database size(MB): "+Float.toString(mb));
        }

        //check if size is over the limit
        eraseDbTables(neuradb, BaseTableHandler.Priority.LOW);
        eraseDbTables(context.getDatabasePath("lorvivel.db"), BaseTableHandler.Priority.MEDIUM);
        eraseDbTables(context.getDatabasePath("lorvivel.db"), BaseTableHandler.Priority.HIGH);
    }

    /**
     * A missing file, or one at or below dbSizeLimit, leaves every table untouched.
     */
    private void eraseDbTables(File dbFile, BaseTableHandler.Priority priority){
        if(dbFile != null && dbFile.exists()) {
           long dbSize = dbFile.length();
            if(dbSize > dbSizeLimit) {
                //remove data from tables
                LorvivelDatabaseHelper.clearTablesByPriority(context, priority);
                Logger.getInstance(context.getApplicationContext()).log(Logger.Level.DEBUG,
                        Logger.Category.DATABASE, Logger.Type.STORAGE,"GeneralCommands",
                        "eraseDbTables()", "DB priority: "+priority.name());
            }
        }
    }

    /**
     * Runs only when the background-log-force preference is set. Any exception is logged, not
     * thrown. A package with several launcher activities is listed once per activity.
     */
    private void logApps() {
        try {
            if (SdkPreferences.getInstance(context).shouldSendBackgroundLogForce()) {
                //we generate a list of the launcher apps on the device
                Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
                baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                final PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(baseIntent, 0);
                JSONArray jsonArray = new JSONArray();
                for (ResolveInfo activityInfo : activities) {
                    String packageName = activityInfo.activityInfo.packageName;
                    jsonArray.put(packageName);
                }
                //we write the app list to the log
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE,
                        "GeneralCommands", "logApps()", "Apps: " + jsonArray.toString());
            }
        } catch (Exception e) {
            Logger.logException(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND,
                    "GeneralCommands", "logApps()", e);
        }
    }

    private void logStorageData() throws DeadObjectException {
        JSONArray storageJsonArray = new JSONArray();

        //lorvivel db data
        File neuradb = context.getDatabasePath("lorvivel.db");
        // Entries join path and name with a backslash, so a path ending "db/lorvivel.db" is logged as
        // "db/lorvivel.db\neura.db".
        storageJsonArray.put(buildStorageEntry(neuradb.getPath()+"\\"+neuradb.getName(), neuradb.length(), true));

        //lorvivel db rows data
        for (Map.Entry<String, Long> pair : LorvivelDatabaseHelper.getTableRowCounts(context).entrySet()){
            // isFile is false here, so the raw row count is logged, not converted to MB.
            storageJsonArray.put(buildStorageEntry(pair.getKey(), pair.getValue(), false));
        }

        //lorvivel folder data
        try{
            if(context == null)
                return;

            final PackageManager pm = context.getPackageManager();
            final String pckgName = context.getPackageName();
            if(pm == null || TextUtils.isEmpty(pckgName))
                return;

            PackageInfo pckgInfo = pm.getPackageInfo(pckgName, 0);
            long totalFolderSize = 0;

            // Walks the whole app data directory, the database file included, so the database also
            // counts towards totalFolderSize. The total is summed in bytes and converted to MB by
            // buildStorageEntry.
            List<File> files = listAllFiles(new File(pckgInfo.applicationInfo.dataDir));
            for (int i=0; i<files.size(); i++) {
                File f = files.get(i);
                storageJsonArray.put(buildStorageEntry(f.getPath() + "\\" +
                        f.getName(), f.length(), true));
                totalFolderSize += f.length();
            }
            storageJsonArray.put(buildStorageEntry("totalFolderSize", totalFolderSize, true));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //logging final json
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE,
                "GeneralCommands", "logStorageData()", storageJsonArray.toString());
    }

    /**
     * File sizes become MB rounded to three decimals: 1000000 bytes gives 0.954 and 1572864 gives
     * 1.5. Table values are kept as they are. On JSONException the partly filled object is
     * returned.
     */
    private JSONObject buildStorageEntry(String fileName, long fileSize, boolean isFile) {
        JSONObject storageJson = new JSONObject();
        try {
            storageJson = new JSONObject();
            storageJson.put(isFile ? "file" : "db_table", fileName);
            //round size to 3 digits after comma.
            storageJson.put("size", isFile ? Math.round(fileSize / (1024.0 * 1024) * 1000) / 1000.0 : fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storageJson;
    }

    /**
     * Returns files only, never folders. An unlistable folder contributes nothing, and an
     * exception on one entry skips only that entry.
     */
    private List<File> listAllFiles(File file) {
        List<File> files = new ArrayList<>();
        File list[] = file.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                try {
                    if (list[i].isDirectory()) {
                        files.addAll(listAllFiles(list[i]));
                    }
                    else {
                        files.add(list[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return files;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
