/*
 * Shows the song that is playing and keeps the screen in step with it: title, artist and album,
 * album art, a seek bar with elapsed and total time, and lyrics timed to the song. The MediaPlayer
 * comes from the application object. onCreate broadcasts a play command for the saved index, and
 * UpdateReceiver handles the status broadcasts that come back. On each playing status it reads the
 * song's metadata from the application's arrays at the saved index, then loads the art from
 * MediaStore and the lyrics from a cached .lrc file. When no cached file exists, a worker thread
 * searches the network and myHandler saves and parses the result. A runnable that repeats every
 * 100 ms moves the seek bar and, when lyrics are loaded, selects the lyric line for the current
 * position.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PLAY;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_STOPPED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.manager.LrcManager;
import cn.com.tortevan.ott.musicplayer.util.ThreadPoolUtils;
import cn.com.tortevan.ott.musicplayer.view.BottomView1;
import cn.com.tortevan.ott.musicplayer.view.VerticalScrollTextView;
import cn.com.tortevan.tcbfilelib.FileMgmt;
import cn.com.tortevan.tcbfilelib.Lyric;
import cn.com.tortevan.tcbfilelib.TFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PlayActivity extends MusicActivity {
    private static final String TAG = "musicplayer-PlayAct";
    FileMgmt mFileMgmt = null;
    /**
     * Static and set from the application in onCreate; read by the progress runnable, the seek
     * listener, the key handler, the receiver and the network search thread.
     */
    public static MediaPlayer mediaPlayer = null; // 媒体播放器

    List<TFile> filelist = null;
    List<Lyric> lyriclist = null;
    private MusicApp app;
    private TextView title;
    Handler handler = new Handler();
    private String playlist;
    private SeekBar seekBar;// 播放进度条
    private TextView currentTime; // 播放进度时间
    private TextView totalTime; // 总时间
    private TextView artist_album; // 艺术家和专辑项目
    static final private Uri albumArtUri = Uri
            .parse("content://media/external/audio/albumart");
    ContentResolver resolver;
    // 是否有歌词
    private boolean isLrcExist = false;
    /**
     * Rebuilt by each readLRC call, filled by AnalyzeLRC and sorted ascending by time point;
     * RefreshLRC reads it only while isLrcExist is true.
     */
    private static Vector<timelrc> lrcList;
    SharedPreferences sp;
    private UpdateReceiver doUpdate;
    private TextView lrcInfor;
    /**
     * Starts true, so the progress loop only reschedules itself until the first STATUS_PLAYING
     * clears it; STATUS_PAUSED sets it again.
     */
    boolean pauseFlag = true;

    Notification mNotification;
    NotificationManager mNotificationManager;
    /**
     * Replaced in onCreate by GetUsbPath's result; GetUsbPath also compares its first mount point
     * against the value held here at that moment.
     */
    String usbpath = "/mnt/sdcard";
    private VerticalScrollTextView lrcView;
    private ImageView artistArt;

    /**
     * Written by the network search thread and read by myHandler when MSG_GET_LRC_OK arrives.
     */
    String lrcNet; // 网络
    /**
     * Set by getLRCpath to the LRC folder under the app cache directory; getLrcFile builds every
     * lyric file path from it.
     */
    String lrcpath = null;
    String nowTitle;
    String nowArtist=null;
    String nowAlbum;
    String nowPath;
    LrcManager lrcManager = new LrcManager();
    int status;
    BottomView1 bv1;

    /**
     * Reposts itself every 100 ms whatever the state, so it runs from onCreate until onDestroy
     * removes it; when paused or without a player it only reschedules.
     */
    private Runnable updateProgress = new Runnable() {
        public void run() {
            if (mediaPlayer != null && pauseFlag == false) {
                int currentProgress = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(currentProgress);
                currentTime.setText(getCurrentTime(mediaPlayer
                        .getCurrentPosition()));
                if (isLrcExist) {
                    RefreshLRC(mediaPlayer.getCurrentPosition());
                }
            }
            handler.postDelayed(updateProgress, 100);
        }
    };

    /**
     * What values myHandler receives from searchLrcbyNet.
     */
    private static final int MSG_GET_LRC_OK = 1;
    private static final int MSG_GET_LRC_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        app = (MusicApp) getApplication();
        mediaPlayer = app.getmMediaPlayer();
        title = (TextView) findViewById(R.id.song_name);
        artist_album = (TextView) findViewById(R.id.song_artist);
        resolver = getContentResolver();
        currentTime = (TextView) findViewById(R.id.currenttime);
        totalTime = (TextView) findViewById(R.id.totaltime);
        seekBar = (SeekBar) findViewById(R.id.progress);
        lrcInfor = (TextView) findViewById(R.id.lrc_infor);
        lrcView = (VerticalScrollTextView) findViewById(R.id.play_lrc);
        artistArt = (ImageView) findViewById(R.id.image_art);

        bv1 = (BottomView1) findViewById(R.id.buttomView1);

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();

        mFileMgmt = FileMgmt.getInstance(this);
        filelist = new ArrayList<TFile>();
        lyriclist = new ArrayList<Lyric>();
        doUpdate = new UpdateReceiver();

        // The status receiver is registered before the CMD_PLAY broadcast further down is sent.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MUSIC.ACTION_UPDATE");
        registerReceiver(doUpdate, filter);

        Log.d(TAG, "aaaa  length is" + app.getTitles().length);

        // On IOException usbpath keeps its default; an empty result makes destDir the path /LRC.
        try {
            usbpath = GetUsbPath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        File destDir = new File(usbpath + "/LRC");
        if (!destDir.exists()) {
            try {
                destDir.mkdirs();
            } catch (Exception e) {
                Log.e(TAG, "mkdir error");
            }
        }

        // onProgressChanged also fires for the setProgress calls in updateProgress, so currentTime
        // follows both playback and dragging, while the player only seeks once the touch ends.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dest = seekBar.getProgress();
                if (mediaPlayer == null) {
                    Log.e(TAG, "media player is null");
                }
                mediaPlayer.seekTo(dest);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                currentTime.setText(getCurrentTime(progress));
            }
        });
        // Starts the self-repeating progress loop.
        handler.post(updateProgress); // 在 updateProgress 中更新进度条

        playlist = getIntent().getStringExtra("playlist");
        Log.d(TAG, "playlist==" + playlist);
        if (playlist != null) {
            bv1.setPlaylist(playlist);

        }
        // The saved index is broadcast with CMD_PLAY to start the last song only when it is still in
        // range of the current title list. This guards against a list that has shrunk.
        Intent i = new Intent("MUSIC.ACTION_CONTROL");
        sp = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE);
        // Defaults to 0 when no index has been saved; the receiver reads the same key again on
        // every playing status.
        int index = sp.getInt("playnum", 0);
        Log.d(TAG, "index==" + index);
        if (index < app.getTitles().length) {
            i.putExtra("songnum", index);
            i.putExtra("cmd", CMD_PLAY);
            sendBroadcast(i);
        }
        // The receiver's onReceive runs on the main thread after onCreate returns, so lrcpath is
        // set before getLRC first uses it.
        getLRCpath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "on resume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onrestart");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "on destroy");
        // Unregistering the receiver and removing the runnable stop status updates and the 100 ms
        // loop from touching this activity's views after it is destroyed.
        bv1.bottomdestory(this);

        unregisterReceiver(doUpdate);
        handler.removeCallbacks(updateProgress);

        super.onDestroy();

    }

    /**
     * The lyric cache lives under getCacheDir, not under usbpath; File(cache, "/LRC") resolves to
     * the LRC child of the cache directory, and mkdir makes only that one level.
     */
    void getLRCpath() {
        File cache = getCacheDir();
        Log.d(TAG, " cache.toString()   " + cache.toString());
        File sdDir = new File(cache, "/LRC");
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        lrcpath = sdDir.toString();
    }

    /*
     * 返回当前进度，毫秒转分钟
     */
    private String getCurrentTime(int timeMs) {
        // Truncates to whole seconds, and minutes are not capped at 60, e.g. 125000 ms gives 125 s
        // and "02:05", and 3725000 ms gives "62:05".
        int totalSeconds = timeMs / 1000;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder,
                Locale.getDefault());

        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;

        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void getLRC(String path, String title){

        // 先找本地歌词，如果存在，直接读取，否则搜索网络歌词
        // 本地歌词是否存在
        // Lookup uses nowTitle, not the title argument. Both hold the same value when called from
        // the status-playing branch.
        File toFile = getLrcFile(nowTitle);
        // A null file means the title would resolve outside the lyric folder, so no lookup or
        // search is made.
        if (toFile == null) {
            isLrcExist = false;
            lrcView.setList(null);
            lrcView.setText(R.string.no__lrc);
        } else if (toFile.exists()) {
            readLRC(toFile.toString());
        } else {
            // the previous song's lyrics stop while this song's are searched
            isLrcExist = false;
            lrcView.setList(null);
            lrcView.setText(R.string.searching__lrc);
            // 网络下载歌词
            Log.i(TAG, "本地歌词为空，搜索网络");
            ThreadPoolUtils.execute(searchLrcbyNet);
        }
    }

    /**
     * Returns lrcpath/name.lrc only if its canonical path stays inside the lyric folder, e.g. a
     * name such as "../x" resolves outside it and gives null; an IOException while resolving also
     * gives null.
     */
    private File getLrcFile(String name) {
        File file = new File(lrcpath + "/" + name + ".lrc");
        try {
            String basePath = new File(lrcpath).getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            Log.e(TAG, "lrc path error");
        }
        return null;
    }


    /**
     * Replaces lrcList, feeds each line of the file to AnalyzeLRC, then sorts and hands the list
     * to the view; any exception leaves the view showing the no-lyrics text.
     */
    private void readLRC(String filepath) {
        String strTemp;
        File f = new File(filepath);

        if (f.exists()) {
            Log.i(TAG, "lrc file is not null 11  ");
        } else {
            Log.i(TAG, "lrc file is kkkkk  ");
        }
        try {
            Log.i(TAG, "lrc file is not null  " + filepath);
            // readLRC and updateProgress both run on the main thread, so RefreshLRC never sees
            // this list while it is half filled.
            lrcList = new Vector<PlayActivity.timelrc>();
            InputStream is = null;
            isLrcExist = true;
            if (f.exists()) {
                 is = new BufferedInputStream(new FileInputStream(f));
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is,
                    "utf-8"));

            while ((strTemp = br.readLine()) != null) {
                AnalyzeLRC(strTemp);
                }
            br.close();
            is.close();

            // 按时间从小到大排序
            Collections.sort(lrcList, new Sort());
            Log.i(TAG, "lrcList.size()==" + lrcList.size());
            if (lrcList.size() == 0) {
                Log.i(TAG, "00");
                isLrcExist = false;
                lrcView.setList(null);
                lrcView.setText(R.string.no__lrc);
            } else {
                lrcView.setText("");
                Log.i(TAG, "lrcList.size()11==" + lrcList.get(0).getLrcString());
                lrcView.setList(lrcList);

            }
        } catch (Exception e) {
            lrcView.setList(null);
            lrcView.setText(R.string.no__lrc);
        }
    }

    /**
     * Parses one LRC line that starts with one or more time tags and adds one entry per tag to
     * lrcList, returning the lyric text or "". For "[00:12.30][01:05]Hello", times gets 3 slots,
     * times[0] = 12300 and times[1] = 65000, and the loop stops once the text "Hello" has no
     * leading tag. The result is two entries reading "Hello", at 12300 and 65000 ms.
     */
    private String AnalyzeLRC(String lrcText){

        String sReturn = "";

        try
        {
            //寻找分隔符
            int pos1 = lrcText.indexOf("[");
            int pos2 = lrcText.indexOf("]");

            // Lines that do not begin with "[" or have no "]" add nothing.
            if (pos1 == 0 && pos2 != -1)
            {
                Long[] times = new Long[this.GetPossiblyTagCount(lrcText)];

                times[0] = this.TimeToLong(lrcText.substring(pos1 + 1, pos2));

                // A non-time tag such as "[ar:Name]" fails TimeToLong, because "ar" is not a
                // number, and the line is skipped.
                if (times[0] == -1)
                {
                    return sReturn;
                }

                sReturn = lrcText;
                int i = 1;

                while (pos1 == 0 && pos2 != -1)
                {
                    //还有分隔符
                    //继续读出歌词
                    //这里处理后面的时间标签
                    sReturn = sReturn.substring(pos2 + 1);

                    pos1 = sReturn.indexOf("[");
                    pos2 = sReturn.indexOf("]");

                    // Only a tag right at the front is read as a time; "[00:01]a [b]" keeps the
                    // text "a [b]".
                    if (pos1 == 0 && pos2 != -1)
                    {
                        times[i] = TimeToLong(sReturn.substring(pos1 + 1, pos2));

                        if (times[i] == -1)
                        {
                            return "";
                        }
                    }
                    i += 1;
                }

                // 添加歌词
                timelrc tl = new timelrc();
                for (int j = 0; j < times.length; ++j){
                    if (times[j] != null){
                        tl.setTimePoint(times[j].intValue());
                        tl.setLrcString(sReturn);
                        lrcList.add(tl);
                        tl = new timelrc();
                    }
                }

            }
        }catch (Exception e){
            // An exception here comes before any entry is added, so the line contributes nothing.
            sReturn = "";
        }

        return sReturn;
    }

     /**
     * 获取sd卡路径
     *
     * @return sd卡的目录
     */
    public String getSDPath() {
        // Reads the external storage root from Environment when its state is MEDIA_MOUNTED.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            Log.i(TAG, "sdcard mounted");
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        Log.i(TAG, "sdcard directory is :" + sdDir.toString());
        return sdDir.toString();

    }

    /**
     * 获取U盘路径
     *
     * @throws IOException
     */
    public String GetUsbPath() throws IOException {
        // Runs the shell mount command and collects the second column (the mount point) of each
        // fat or fuse line, skipping lines that mention secure or asec. Fat mount points are
        // prefixed with "*", and each entry ends with a newline.
        Process proc = Runtime.getRuntime().exec("mount");
        InputStream is = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        String line;
        String mount = "";
        BufferedReader br = new BufferedReader(isr);
        while ((line = br.readLine()) != null) {
            if (line.contains("secure"))
                continue;
            if (line.contains("asec"))
                continue;

            if (line.contains("fat")) {
                String columns[] = line.split(" ");
                if (columns != null && columns.length > 1) {
                    mount = mount.concat("*" + columns[1] + "\n");
                }
            } else if (line.contains("fuse")) {
                String columns[] = line.split(" ");
                if (columns != null && columns.length > 1) {
                    mount = mount.concat(columns[1] + "\n");
                }
            }
        }

        br.close();
        proc.destroy();
        if (!mount.equals("")) {
            // Entries from "fat" lines carry a leading "*". The substring drops a first "*", and
            // the split turns "*" and newline into separators, which leaves empty strings. These
            // are skipped below.
            String Usbstrings[] = mount.substring(mount.startsWith("*") ? 1 : 0).split("\\*|\n");
            mount = Usbstrings[0];
            if (mount.equals(usbpath) && Usbstrings.length > 1) {
                int i = 1;
                while (Usbstrings[i].equals(""))
                    i++;
                mount = Usbstrings[i];
            }
        }
        return mount;
    }

    /**
     * Estimates how many tags a line may hold from the larger of its piece counts around "[" and
     * "]", and AnalyzeLRC sizes its times array from this. For "[00:12.30][01:05]Hello" both
     * splits give 3 pieces.
     */
    private int GetPossiblyTagCount(String Line){
        String[] strCount1 = Line.split("\\[");
        String[] strCount2 = Line.split("\\]");

        if (strCount1.length == 0 && strCount2.length == 0){
            return 1;
        }else if (strCount1.length > strCount2.length){
            return strCount1.length;
        }else{
            return strCount2.length;
        }
    }

    /*
     * 解析 mm:ss.xx 格式的时间标签（不含[]），失败返回 -1
     *
     * @param Time
     * @return
     */
    public long TimeToLong(String Time){
        // The fraction is padded or cut to three digits, so "01:02.5" gives 500 ms and
        // "01:02.123456" gives 123 ms. With no fraction, "03:10" gives 190000. Malformed text
        // leaves -1.
        long l = -1;
        try{
            String[] s1 = Time.split(":");
            int min = Integer.parseInt(s1[0]);
            String[] s2 = s1[1].split("\\.");
            int sec = Integer.parseInt(s2[0]);
            int mill = 0;
            if (s2.length > 1){
                mill = Integer.parseInt((s2[1] + "00").substring(0, 3));
            }

            // The fraction is read as a decimal fraction of a second, so "01:02.50" and
            // "01:02.500" both give 60000 + 2000 + 500 = 62500 ms.
            l = min * 60 * 1000 + sec * 1000 + mill;
        }catch(Exception e){}

        return l;
    }

    public void RefreshLRC(int current) {
        if (isLrcExist){
            // Each entry whose time lies after current is checked against its predecessor, and
            // only the pair that brackets current updates the view. Before the first time point,
            // line 0 is shown. Once past the last time point, the last line is shown.
            for (int i = 0; i < lrcList.size(); i++){
                if (current < lrcList.get(i).getTimePoint()){
                    if (i == 0){
                        lrcView.updateUI(i);
                    }else{
                        if (current >= lrcList.get(i - 1).getTimePoint()){
                            lrcView.updateUI(i - 1);
                        }
                    }
                }
            }
            if (lrcList.size() > 0 && current >= lrcList.get(lrcList.size() - 1).getTimePoint()){
                lrcView.updateUI(lrcList.size() - 1);
            }
        }
    }

    /**
     * Runs on a pool thread; it sends the title, the artist and the duration in milliseconds as
     * text, and passes the outcome back to the main thread through myHandler so that only the main
     * thread touches the views.
     */
    Runnable searchLrcbyNet = new Runnable() {
        public void run() {
            Log.i(TAG, "网络搜索...");
            lrcNet = mFileMgmt.getLrcFromNet(nowTitle, nowArtist,
                    Integer.toString(mediaPlayer.getDuration()));
            // The result is only logged here; it is parsed by readLRC on the main thread.
            Log.d(TAG, "NET GET RIC!!!!!!!!!!=" + lrcNet);
            if (lrcNet != null) {
                Log.d(TAG, "NET GET RIC============");
                myHandler.sendEmptyMessage(MSG_GET_LRC_OK);
            } else {
                Log.i(TAG, "网络搜索失败");
                myHandler.sendEmptyMessage(MSG_GET_LRC_FAIL);
            }
        }
    };

    /**
     * Built on the main thread with the default constructor, so its messages run there. On success
     * the text is saved under the current title and read back, so the next play of that title
     * finds the cached file.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_LRC_OK:
                    File toFile = getLrcFile(nowTitle);
                    // 保存网络歌词到本地文件
                    if (toFile != null && lrcManager.save(lrcNet, toFile.toString())) {
                        readLRC(toFile.toString());
                    } else {
                        Log.i(TAG, "lrc save wrong...");
                        lrcView.setText(R.string.no__lrc);
                    }
                    break;
                case MSG_GET_LRC_FAIL:
                    Log.d(TAG, "get lrc fail   ");
                    isLrcExist = false;
                    lrcView.setList(null);
                    lrcView.setText(R.string.no__lrc);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Finds album art by matching the current album name in MediaStore and using the first
     * matching row's ALBUM_ID. Single quotes are doubled so a name like Rock 'n' Roll stays one
     * SQL string literal. When no row or image is found, the default image is shown.
     */
    private void searchArt() {
        Bitmap bitmap = null;
        // 通过专辑名进行搜索获得专辑图片资源的ID
        Log.d(TAG, "nowAlbuml before" + nowAlbum);

        String album = nowAlbum.replace("'", "''");

        Log.d(TAG, "nowAlbuml  after  " + album);

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "album=" + "'" + album + "'", null, null);
        if (cursor.getCount() != 0) {
            Log.d(TAG, "cursor.getCount() == " + cursor.getCount());
            cursor.moveToFirst();
            long id = cursor.getLong(cursor
                    .getColumnIndex(android.provider.BaseColumns._ID));
            long albumId = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            bitmap = getArtwork(this, id, albumId, true, true);
        }
        cursor.close();

        // 获得专辑图片
        if (null != bitmap) {
            // 显示专辑图片
            artistArt.setImageBitmap(bitmap);
        } else {
            Log.d(TAG, "now bitmap is  null");
            artistArt.setImageResource(R.mipmap.default_image_play);
        }
    }

    /**
     * Builds the album art URI from album_id. The first decode only reads the image size; the
     * stream is then reopened because that decode has consumed it, and the second decode reads the
     * full ARGB_8888 bitmap at sample size 1. A FileNotFoundException, raised when the album has
     * no art, returns null.
     */
    public static Bitmap getArtwork(Context context, long song_id,
            long album_id, boolean allowDefault, boolean small) {
        Bitmap bitmap = null;
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // 先制定原始大小
                options.inSampleSize = 1;
                // 只进行大小判断
                options.inJustDecodeBounds = true;
                // 调用此方法得到options得到图片的大小
                BitmapFactory.decodeStream(in, null, options);
                // 现在开始正式读入Bitmap数据
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // 根据options参数重新读入图片
                in.close();
                in = res.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException e) {
                // 没有专辑图片时返回 null
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                        in = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }


    /**
     * Fast forward and rewind move by 1% of the seek bar maximum, which is the duration in
     * milliseconds. With 240000 the step is 2400, so forwarding from 239000 is clamped to 240000
     * and rewinding from 1000 is clamped to 0. The key is always passed on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                Log.d(TAG, "KEYCODE_MEDIA_FAST_FORWARD");
                int dest = seekBar.getProgress();
                int max = seekBar.getMax();
                if (mediaPlayer == null) {
                    Log.d(TAG, "media player is null");
                }
                dest += (max / 100);
                if (dest < max) {
                    mediaPlayer.seekTo(dest);
                } else {
                    mediaPlayer.seekTo(max);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                Log.d(TAG, "KEYCODE_MEDIA_REWIND");
                int dest1 = seekBar.getProgress();
                int max1 = seekBar.getMax();
                if (mediaPlayer == null) {
                    Log.d(TAG, "media player is null");
                }
                dest1 -= (max1 / 100);
                if (dest1 > 0) {
                    mediaPlayer.seekTo(dest1);
                } else {
                    mediaPlayer.seekTo(0);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread for each MUSIC.ACTION_UPDATE broadcast; a missing status extra gives
     * -1, which matches no case.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            status = intent.getIntExtra("status", -1);
            switch (status) {
                case STATUS_PLAYING:
                    Log.d(TAG, "in status playing");
                    totalTime.setText(getCurrentTime(mediaPlayer.getDuration()));
                    // The maximum is set in milliseconds, so seek bar progress and seekTo use the
                    // same unit.
                    seekBar.setMax(mediaPlayer.getDuration());

                    sp = context.getSharedPreferences("NOW_PLAYING",
                        MODE_PRIVATE);
                    int index = sp.getInt("playnum", 0);
                    // The saved index selects one entry from each of the four application arrays,
                    // so these arrays are expected to share one order.
                    nowTitle = app.getTitles()[index];
                    nowArtist = app.getArtists()[index];
                    nowAlbum = app.getAlbums()[index];
                    nowPath = app.getFile_path()[index];
                    // after get nowMusic data,search the art
                    searchArt();
                    title.setText(nowTitle);
                    artist_album.setText(nowArtist + "-" + nowAlbum);
                    // Every playing status, including a resume after pause, reloads the art and
                    // the lyrics.
                    getLRC(lrcpath, nowTitle);
                    pauseFlag = false;
                    break;
                case STATUS_PAUSED:
                    Log.d(TAG, "in status paused");
                    pauseFlag = true;
                    break;
                case STATUS_STOPPED:
                    Log.d(TAG, "in status stopped");
                    break;
                case STATUS_UNMOUNT:
                    Log.d(TAG, "in status STATUS_UNMOUNT");
                    break;
            }
        }
    }

    /**
     * Orders entries by ascending time point; equal times compare as 0.
     */
    private class Sort implements Comparator<timelrc>{
        public int compare(timelrc tl1, timelrc tl2){
            return sortUp(tl1, tl2);
        }

        private int sortUp(timelrc tl1, timelrc tl2){
            return (tl1.getTimePoint() < tl2.getTimePoint() ? -1 : (tl1.getTimePoint() > tl2.getTimePoint() ? 1 : 0));
        }
    }

    /**
     * One lyric line and its start time in milliseconds; the time point is an int taken from the
     * parsed long through intValue.
     */
    public static class timelrc{
        private String lrcString = null;
        private int sleepTime = 0;
        private int timePoint = 0;

        //构造函数
        public timelrc(){}

        public String getLrcString() {
            return lrcString;
        }
        public void setLrcString(String lrcString) {
            this.lrcString = lrcString;
        }
        public int getSleepTime() {
            return sleepTime;
        }
        public void setSleepTime(int sleepTime) {
            this.sleepTime = sleepTime;
        }
        public int getTimePoint() {
            return timePoint;
        }
        public void setTimePoint(int timePoint) {
            this.timePoint = timePoint;
        }
    }
}
