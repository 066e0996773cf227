/*
 * Loads a page table from an XML file into a map keyed by page name and into two ordered lists,
 * one for source cycling and one for media cycling, then starts activities by page name or by
 * package. switchSource and switchMedia start from the page whose package is on top and launch the
 * next suitable one. notifyTopPackage keeps that top package current and pushes a navigation-state
 * message when the GPS page gains or loses the top. A full audio-focus gain records the package as
 * the last source, which launcherLastSource later starts again. runBootService separately starts
 * each service listed in a second XML file.
 */
package com.eltenix.source;

import static com.eltenix.common.LogUtils.LOGD;
import static com.eltenix.common.LogUtils.LOGE;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.util.Xml;

import com.eltenix.EltenixManagerService;
import com.eltenix.audio.AudioInc;
import com.eltenix.data.DataStore;
import com.eltenix.state.JacState;
import com.eltenix.state.JacStateManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class SourceMgr {
    private Context context;
    private EltenixManagerService.JacSystem jacSystem;
    /**
     * Package of the page last seen on top. notifyTopPackage and switchPage set it; switchPage
     * reads it to pick where cycling starts, and killPackage reads it to decide whether to go home
     * first.
     */
    private String mstrTopPackage = "";
    /**
     * Last navigation state pushed to the system, so a message goes out only when that state
     * changes.
     */
    boolean mbGpsVisable = false;
    private static final String TAG = "SubServiceManager";
    /**
     * These paths are relative, so java.io.File resolves them against the process's working
     * directory.
     */
    private static final String SOURCE_LIST_FILE = "eltenix/config/source_list.xml";
    private static final String SERVER_LIST_FILE = "eltenix/config/service_list.xml";
    /**
     * Sorted by page name with one entry per name; a later XML item with the same name replaces
     * the earlier map entry, but both stay in the lists.
     */
    private TreeMap<String, Page> mMapPages;
    /**
     * Field initialisers run before the constructor body, so these lists already exist when the
     * constructor's getPages call adds to them.
     */
    private LinkedList<Page> mListSource = new LinkedList<>();
    private LinkedList<Page> mListMedia = new LinkedList<>();

    public SourceMgr(Context context, EltenixManagerService.JacSystem jacSystem){
        this.context = context;
        this.jacSystem = jacSystem;
        // getPages returns the map and also fills mListSource and mListMedia; a missing file
        // leaves all three empty.
        mMapPages = getPages(SOURCE_LIST_FILE);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Each item element's package and class attributes name a service to start. A failed start is
     * printed and the loop moves on to the next item, while a missing file only logs and returns.
     */
    public static final void runBootService(Context context){
        FileReader xmlReader;
        try {
            xmlReader = new FileReader(new File(SERVER_LIST_FILE));
        } catch (FileNotFoundException e) {
            LOGE(TAG, "Couldn't find xml file " + SERVER_LIST_FILE);
            return;
        }
        // try-with-resources on the existing reader closes it whether parsing finishes or throws.
        try (xmlReader) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xmlReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String item = parser.getName();
                        if ("item".equals(item)) {
                            String packageName = parser.getAttributeValue(null, "package");
                            String className = parser.getAttributeValue(null, "class");
                            try {
                                LOGE(TAG, "runBootService:" + packageName + "/" + className);
                                context.startService(new Intent().setClassName(packageName, className));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // A parse error thrown here leaves the loop through the outer catch, so items
                // after that point are not started.
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses both position attributes before storing anything. An item that lacks isSrc or
     * isMedia, or holds a non-number there, therefore throws in parseInt, and the inner catch
     * skips it entirely.
     */
    public TreeMap<String, Page> getPages(String xmlFilePath) {
        FileReader xmlReader;
        TreeMap<String, Page> pages = new TreeMap<String, Page>();
        try {
            xmlReader = new FileReader(new File(xmlFilePath));
            try (xmlReader) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(xmlReader);
                int eventType = parser.getEventType();
                Page page = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String item = parser.getName();
                            if ("item".equals(item)) {
                                try {
                                    page = new Page();
                                    String srcStr = parser.getAttributeValue(null, Page.ATTR_SRC);
                                    String mediaStr = parser.getAttributeValue(null, Page.ATTR_MEDIA);
                                    int srcPos = Integer.parseInt(srcStr) - 1;
                                    int mediaPos = Integer.parseInt(mediaStr) - 1;
                                    page.setPageName(parser.getAttributeValue(null, Page.ATTR_NAME));
                                    page.setSrcPage(srcStr != null && srcPos >= 0);
                                    page.setMediaPage(mediaStr != null && mediaPos >=0);
                                    page.setPackageName(parser.getAttributeValue(null, Page.ATTR_PACKAGE));
                                    page.setActivityName(parser.getAttributeValue(null, Page.ATTR_ACTIVITY));
                                    pages.put(page.getPageName(), page);
                                    // Positions are relative to the items already read. Reading
                                    // positions 2 then 1 gives order 1, 2: the first is appended
                                    // at index 0, and the second is inserted before it. A value of
                                    // "0" gives -1 and keeps the page out of that list only.
                                    if (srcPos >= mListSource.size())
                                        mListSource.addLast(page);
                                    else if (srcPos >= 0)
                                        mListSource.add(srcPos, page);

                                    if (mediaPos >= mListMedia.size())
                                        mListMedia.addLast(page);
                                    else if (mediaPos >= 0)
                                        mListMedia.add(mediaPos, page);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            LOGE(TAG, "Couldn't find xml file " + xmlFilePath);
        }
        // Logs each loaded page in page-name order; nothing is logged when the file was missing.
        Map.Entry<String, Page> entry;
        Iterator<Map.Entry<String, Page>> it = pages.entrySet().iterator();
        while (it.hasNext()) {
            entry = it.next();
            Page page = entry.getValue();
            LOGE(TAG, page.toString());
        }
        return pages;
    }

    public void switchSource(){
        LOGE(TAG, "switch source");
        switchPage(mListSource);
    }

    public void switchMedia(){
        LOGE(TAG, "switch media");
        switchPage(mListMedia);
    }

    /**
     * Finds the page whose package equals mstrTopPackage, or index 0 when none matches, then steps
     * one further with wrap-around if that page's app already has a task. With [A, B, C], B on top
     * and B running, C is launched; with an unknown top package, A is tried first. An empty list
     * or a page with a null package throws inside the try, and nothing is launched.
     */
    private void switchPage(LinkedList<Page> list){
        try{
            int index = 0;
            for(Page page:list){
                LOGD(TAG, "index:" + index + ", " +  page.toString());
                if(page.getPackageName().equals(mstrTopPackage))
                    break;
                index++;
                // This wrap is what brings a search with no match back to index 0 after the last
                // page.
                index = index >= list.size() ? 0:index;
            }

            Page target = list.get(index);
            if(isAppRunning(context, target.getPackageName())) {
                index++;
                index = index >= list.size() ? 0 : index;
                target = list.get(index);
            }

            launcherApp(target.getPackageName(),target.getActivityName());
            // Recorded now, so the next switch continues from this target even before
            // notifyTopPackage reports the new top.
            mstrTopPackage = target.getPackageName();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks up to 100 running tasks and compares only each task's base activity package, so a
     * package present only as a non-base activity does not count.
     */
    public static boolean isAppRunning(Context context, String packageName){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list != null && list.size()>0) {
            for(ActivityManager.RunningTaskInfo info:list){
                if(info.baseActivity.getPackageName().equals(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Prefers the activity set in the page table; when several pages share the package, the last
     * one in page-name order wins. Otherwise it queries launcher activities through the
     * PackageManager, again keeping the last match, and returns null when neither source has the
     * package. A page with a null package name makes the first loop throw to the caller.
     */
    public String getLauncherActivity(String packageName){
        String activity = null;
        Map.Entry<String, Page> entry;
        Iterator<Map.Entry<String, Page>> it = mMapPages.entrySet().iterator();
        while (it.hasNext()) {
            entry = it.next();
            Page page = entry.getValue();
            if(page.getPackageName().equals(packageName)) {
                activity = page.getActivityName();
            }
        }
        if(activity == null) {
            Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(localIntent, 0);
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo resolveInfo = appList.get(i);
                String packageStr = resolveInfo.activityInfo.packageName;
                if (packageStr.equals(packageName)) {
                    LOGD(TAG, "find:" + resolveInfo.activityInfo.name);
                    activity =  resolveInfo.activityInfo.name;
                }
            }
        }
        return activity;
    }

    /**
     * A null packageName does nothing; a null activityName is resolved through
     * getLauncherActivity. Any failure to build or start the intent is printed, not thrown.
     */
    public void launcherApp(String packageName, String activityName){
        LOGD(TAG, "launcherApp:" + packageName);
        try{
            if(packageName!= null){
                Intent intent = new Intent();
                if(activityName == null)
                    activityName = getLauncherActivity(packageName);
                intent.setClassName(packageName, activityName);
                // The context is a plain Context, and starting an activity from a non-Activity
                // context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LOGE(TAG, intent.toString());
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the page exists and startActivity did not throw; a non-null extra is
     * sent as the "device" string extra.
     */
    public boolean launcherAppEx(String pageID, String extra){
        Page page = mMapPages.get(pageID);
        LOGD(TAG, "launcherAppEx:" + pageID + ", extra:" + extra);
        try{
            if(page!= null){
                Intent intent = new Intent();
                intent.setClassName(page.getPackageName(), page.getActivityName());
                if(extra!= null)
                    intent.putExtra("device", extra);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LOGE(TAG, intent.toString());
                context.startActivity(intent);
                 return true;
            }else{
                LOGE(TAG, "could not find page:" + pageID);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the call state, number and full-display flag under the extra keys defined by
     * JacStateManager.StateReceiver; without a btcall page it only logs.
     */
    public void startPhonePage(JacState.eCallState callState, String callNumber, boolean bFullDisplay){
        Page page = mMapPages.get(Page.PAGE_BTCALL);
        try{
            if(page!= null){
                Intent intent = new Intent();
                intent.setClassName(page.getPackageName(), page.getActivityName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(JacStateManager.StateReceiver.EXTRA_CALL_STATE, callState);
                intent.putExtra(JacStateManager.StateReceiver.EXTRA_CALL_NUMBER, callNumber);
                intent.putExtra(JacStateManager.StateReceiver.EXTRA_FULL_DISPLAY, bFullDisplay);
                LOGE(TAG, intent.toString());
                context.startActivity(intent);
            }else{
                LOGE(TAG, "could not find page:" + Page.PAGE_BTCALL);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A re-registered page ID replaces the map entry, and its old copies leave both lists. New
     * entries always go to the end, so any position from the XML is lost.
     */
    public boolean registerSource(String pageID, String packageName, String activityName, boolean bSource, boolean bMedia){
        try{
            Page page = new Page();
            page.setPageName(pageID);
            page.setPackageName(packageName);
            page.setActivityName(activityName);
            page.setSrcPage(bSource);
            page.setMediaPage(bMedia);

            // Lists are matched by page name, not by object, so every listed copy with this ID is
            // removed.
            if(mMapPages.containsKey(pageID)){
                Page srcPage = mMapPages.get(pageID);
                LOGE(TAG, "replace page:" + pageID + " from:" + srcPage.getPackageName() + " to:" + packageName);

                Iterator<Page> it = mListSource.iterator();
                while (it.hasNext()){
                    if(it.next().getPageName().equals(pageID))
                        it.remove();
                }

                it = mListMedia.iterator();
                while (it.hasNext()){
                    if(it.next().getPageName().equals(pageID))
                        it.remove();
                }
            }

            mMapPages.put(pageID, page);
            LOGE(TAG, "register page:" + page.toString());


            if(bSource)
                mListSource.addLast(page);

            if(bMedia)
                mListMedia.addLast(page);

            // Returns false only if something throws while building or storing the page.
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only a full AUDIOFOCUS_GAIN changes state, by storing packageName as the last source that
     * launcherLastSource reads; transient gains and all losses are only logged. Exceptions from
     * DataStore or getLauncherActivity propagate to the caller.
     */
    public void notifyAudioFocus(int durationHint, int stream, String packageName) throws Exception{
        AudioInc.JacAudioStream audioStream = AudioInc.JacAudioStream.JAC_STREAM_NONE;
        switch (durationHint){
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                LOGE(TAG, "gain audio focus: stream:" + AudioInc.JacAudioStream.nativeToType(stream) + " " + packageName + "/" + getLauncherActivity(packageName));
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:{
                LOGE(TAG, "loss audio focus:" + packageName + "/" + getLauncherActivity(packageName));
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN:{
                DataStore.setLastSource(packageName);
                LOGE(TAG, "gain audio focus: stream:" + AudioInc.JacAudioStream.nativeToType(stream) + " " + packageName + "/" + getLauncherActivity(packageName));
            }
            default:{
                break;
            }
        }
    }

    /**
     * Pushes MSG_STATE_NAVIGATION with a Boolean extra only when the gps page's package becomes,
     * or stops being, the top. It needs a gps entry in mMapPages and a non-null argument, or the
     * call throws.
     */
    public void notifyTopPackage(String strPackage){
        mstrTopPackage = strPackage;
        boolean bGps = mstrTopPackage.equals(mMapPages.get(Page.PAGE_GPS).getPackageName());
        if(mbGpsVisable != bGps){
            LOGE(TAG, "OnGpsVisable:" + bGps);
            mbGpsVisable = bGps;
            jacSystem.Push(JacMessage.Obtain(JacMessage.eMessage.MSG_STATE_NAVIGATION, mbGpsVisable));
        }
    }

    /**
     * Falls back to the fm page's package when nothing is stored or reading throws. It passes no
     * activity, so getLauncherActivity picks one; a missing fm page makes this throw.
     */
    public void launcherLastSource(){
        String packageName = null;
        try{
            packageName = DataStore.getLastSource();
            LOGE(TAG, "last memory source:" + packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(packageName == null || packageName.isEmpty()){
            packageName = mMapPages.get(Page.PAGE_FM).getPackageName();
        }
        launcherApp(packageName, null);
    }

    /**
     * Opens the home page first when the package is on top, because killBackgroundProcesses only
     * affects processes not in the foreground. mstrTopPackage keeps the killed package until
     * notifyTopPackage or a switch changes it.
     */
    private void killPackage(String packageName){
        try{
            LOGE(TAG, "kill package:" + packageName);
            if(packageName.equals(mstrTopPackage))
                launcherAppEx(Page.PAGE_HOME, null);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager!= null)
                activityManager.killBackgroundProcesses(packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
