/*
 * Shows the teacher's course document as a swipeable pager of page images, with a drawing overlay
 * on each page, inside the classroom screen. Broadcasts from the socket layer are parsed in
 * DocReceiveBroadcase; they switch documents, turn pages, and add or clear strokes and text.
 * Annotations are stored per document id and per zero-based page index, so they can be redrawn
 * whenever a page becomes current. The first bitmap loaded for a document fixes the display size
 * and the scale factors used to map incoming coordinates onto the screen. Page changes, chat
 * enabling and the menu are reported back to the hosting ClassroomScreen.
 */
package com.obdera.webcast.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdera.webcast.R;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.common.CommandCodes;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.ui.activity.DrawPan;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.vo.BitmapData;
import com.obdera.webcast.ui.vo.DrawInfo;
import com.obdera.webcast.ui.vo.DrawText;
import com.obdera.webcast.ui.vo.TeacherInfo;
import com.obdera.webcast.ui.websocket.SocketIntents;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档展示区
 */
public class DocFragment extends Fragment {
    /**
     * Layout inflated in onCreateView; findViews and every later findViewById search under it.
     */
    private View rootView;
    /**
     * Ratios of the displayed page size to the source bitmap size, set in showBitmap and applied
     * to every incoming stroke and text coordinate; they stay 0 until the first page bitmap has
     * been measured.
     */
    private float scaleX = 0, scaleY = 0;
    /**
     * Pager child for the selected position, found by the id that instantiateItem gave it.
     */
    private View currentPageView;
    /**
     * DrawPan per pager position, collected in instantiateItem until restoreDrawPan finds the one
     * for the current page, then emptied.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, DrawPan> drawPanMap = new HashMap<Integer, DrawPan>();
    /**
     * On message 1, reads a BitmapData parcel under the key "bitmap" and puts its bitmap into its
     * own ImageView; other message codes are ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BitmapData bitmapData = msg.getData().getParcelable("bitmap");
                    bitmapData.imageView.setImageBitmap(bitmapData.bitmap);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds one page view per document page; page N is at pager position N-1.
     */
    private ViewPager viewPager;
    /**
     * One-based page the student is viewing.
     */
    int currentPage;
    /**
     * One-based page the teacher last turned to.
     */
    int remotePage;
    /**
     * Teacher's page before the latest turn, compared with currentPage to decide whether the
     * student follows.
     */
    int previousPage;
    /**
     * Number of pages, parsed from the number after the first underscore in the document URL.
     */
    int pageCount;
    DisplayImageOptions displayOptions;
    String docBaseUrl;
    String remotePageText;
    int docId;
    ArrayList<String> pageTitles = new ArrayList<String>();
    TextView teacherStateView;

    private View pageView;
    private RelativeLayout pagerContainer;
    private DrawPan drawPan;
    private RelativeLayout courseInfoLayout;
    private TextView courseDescView;

    /**
     * Annotation stroke maps keyed by document id, so strokes survive switching to another
     * document and back.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<DrawInfo>>> drawInfoByDoc = new HashMap<Integer, HashMap<Integer, ArrayList<DrawInfo>>>();
    /**
     * Strokes of the current document keyed by page minus minPage (page 3 is key 2); it is the
     * same map object stored in drawInfoByDoc, so adding here also updates that entry.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ArrayList<DrawInfo>> drawInfoMap = new HashMap<Integer, ArrayList<DrawInfo>>();
    /**
     * Text annotations keyed by document id, paired with drawTextMap the same way the stroke maps
     * are paired.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<DrawText>>> drawTextByDoc = new HashMap<Integer, HashMap<Integer, ArrayList<DrawText>>>();
    private HashMap<Integer, ArrayList<DrawText>> drawTextMap = new HashMap<Integer, ArrayList<DrawText>>();

    /**
     * Screen size copied from AppConfig in onCreateView; used to fit the page bitmap.
     */
    private int screenWidth = 0, screenHeight = 0;
    /**
     * Aspect ratio last reported to the activity, so a new size is sent only when the ratio
     * changes.
     */
    private float lastAspectRatio = 0;

    /**
     * Set once restoreDrawPan has picked the current page's pan; reset for each new document.
     */
    private boolean panRestored = false;
    /**
     * Set once showBitmap has computed the display size and scale; reset for each new document so
     * the next document's first bitmap measures again.
     */
    private boolean sizeComputed = false;

    /**
     * Created in onCreateView; delivers the delayed message 1 posted by startTimer.
     */
    private Handler timeoutHandler;
    /**
     * Page numbers start at 1; subtracting this turns a page number into a pager position and a
     * map key.
     */
    private final int minPage = 1;


    /**
     * Created on first registration and reused on each later onResume.
     */
    private DocReceiveBroadcase receiver = null;

    private IntentFilter intentFilter = null;

    public DocFragment() {
    }

    /**
     * Views must be looked up before updateDocState or bindCourseInfo touch them, and the image
     * options must be built before either loads an image.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.doc_layout, container, false);
        screenWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.screenHeight;
        findViews();

        // initExtra has an empty body.
        initExtra();
        // updateDocState reads docBaseUrl, so it has to be set first.
        docBaseUrl = AppConfig.docUrl;
        currentPage = AppConfig.currentPage;
        // A stored page of 0 or below falls back to the first page.
        if (currentPage <= 0) {
            currentPage = 1;
        }
        // The student starts on the teacher's page, so the first page turn is followed.
        remotePage = currentPage;
        // Shared by the teacher head image and every page image: empty URIs and failures show
        // fallback drawables, images keep their size, use RGB_565 and fade in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(
                R.drawable.ic_empty)
                .showImageOnFail(R.drawable.default_thead)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // With the teacher present, the document or a waiting notice is shown; otherwise the
        // course details are shown and the full screen size is reported with fitWidth set.
        if (AppConfig.teacherOnline) {
            updateDocState();
        } else {
            bindCourseInfo();
            notifyPageSize(AppConfig.screenWidth, screenHeight, true);
        }

        // Message 1 shows the offline notice only if the teacher is still offline when it fires.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 1:
                            if (!AppConfig.teacherOnline) {
                                showOfflineState();
                            }
                            break;

                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }

        };
        return rootView;
    }

    /**
     * Shows the offline state 15 seconds after the call unless the teacher is online by then; call
     * only after onCreateView, because timeoutHandler is created there.
     */
    public void startTimer() {
        timeoutHandler.sendEmptyMessageDelayed(1, 15 * 1000);
    }

    /**
     * 根据底层传的数据显示相应的界面
     */
    private void updateDocState() {
        // An empty document URL means the teacher is present but has not opened a document yet, so
        // a waiting notice replaces the pager and the full screen size is reported.
        if (!docBaseUrl.equals("")) {
            setupDocPages();
            teacherStateView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            if (viewPager != null) {
                viewPager.setVisibility(View.GONE);
            }
            teacherStateView.setVisibility(View.VISIBLE);
            teacherStateView.setText("老师已经进入教室，正在进行课前设置，请耐心等待！");
            notifyPageSize(AppConfig.screenWidth, screenHeight, true);
        }
    }


    /**
     * Hides the pager, shows the offline notice, reports full-screen size and asks the activity to
     * reset its display.
     */
    private void showOfflineState() {

        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        teacherStateView.setVisibility(View.VISIBLE);
        teacherStateView.setText("老师已经下线");
        notifyPageSize(AppConfig.screenWidth, screenHeight, true);
        ((ClassroomScreen) getActivity()).resetDisplay();
    }

    /**
     * Replaces the course details with the document, or with the waiting notice when no document
     * URL is set yet.
     */
    public void hideCourseInfo() {
        if (courseInfoLayout != null) {
            courseInfoLayout.setVisibility(View.GONE);
        }
        updateDocState();
    }

    /**
     * Fills the course name, teacher name, HTML course description and teacher head image from
     * DataStore; with no teacher info, only the layout is made visible.
     */
    private void bindCourseInfo() {
        courseInfoLayout.setVisibility(View.VISIBLE);
        TeacherInfo teacherInfo = DataStore.getTeacherInfo();
        TextView courseNameView = (TextView) rootView.findViewById(R.id.courseName_txt);
        TextView teacherView;
        if (teacherInfo != null) {
            courseNameView.setText(teacherInfo.courseName);
            courseNameView.setMovementMethod(ScrollingMovementMethod.getInstance());
            teacherView = (TextView) rootView.findViewById(R.id.teacher_txt);
            teacherView.setText("主讲:" + teacherInfo.teacherName);
            courseDescView = (TextView) rootView.findViewById(R.id.courseDesc_txt);
            courseDescView.setText(Html.fromHtml(teacherInfo.courseDesc));
            courseDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The spinner stays visible until the head image loads, fails, or turns out to have no
            // URL.
            final ProgressBar headLoading = (ProgressBar) rootView.findViewById(R.id.tHead_loading);
            headLoading.setVisibility(View.VISIBLE);
            ImageView headImage = (ImageView) rootView.findViewById(R.id.id_tHead_img);
            try {
                if (teacherInfo.headImageUrl != null && !teacherInfo.headImageUrl.equals("")) {
                    ImageLoader.getInstance().displayImage(teacherInfo.headImageUrl, headImage, displayOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                            headLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            headLoading.setVisibility(View.GONE);
                        }


                    });
                } else {
                    headLoading.setVisibility(View.GONE);
                }

            } catch (Exception e) {
            }
        }
    }


    private void initExtra() {


    }


    /**
     * Attaches the page change listener as soon as the pager is found, so every selection,
     * including selections set from code, runs onPageSelected.
     */
    private void findViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.id_viewPager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        teacherStateView = (TextView) rootView.findViewById(R.id.teacher_state_txt);
        courseInfoLayout = (RelativeLayout) rootView.findViewById(R.id.courseInfo_container);
        pagerContainer = (RelativeLayout) rootView.findViewById(R.id.id_pager_container);
    }

    /**
     * The filter matches the action that onReceive checks again before reading the message.
     */
    private void registerDocReceiver() {
        if (receiver == null) {
            receiver = new DocReceiveBroadcase();
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter("com.app.websocketBroadcast");
        }
        SocketIntents.registerAppReceiver(getActivity(), receiver, intentFilter);
    }


    /**
     * 老师翻页通知监听类
     */
    public class DocReceiveBroadcase extends BroadcastReceiver {
        /**
         * The broadcast bundle carries a JSON string under "messageContent" whose "cmd" picks the
         * action and whose "cmdinfo" holds the delimited arguments for that command.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int page = 0;
            if (intent.getAction().equals("com.app.websocketBroadcast")) {
                Bundle bu = intent.getBundleExtra("websocketBroadcast");
                if (bu != null) {
                    String receiverText = bu.getString("messageContent");
                    System.out.println(receiverText);
                    try {
                        // Malformed JSON or a missing cmd or cmdinfo key raises JSONException,
                        // which is printed and the message skipped.
                        JSONObject jsonObject = new JSONObject(receiverText);
                        if (jsonObject != null) {
                            String cmd = jsonObject.getString("cmd");
                            if (cmd == null) {
                                return;
                            }
                            String cmdInfo = jsonObject.getString("cmdinfo");
                            if (cmdInfo == null) {
                                return;
                            }
                            if (cmd.equals(CommandCodes.DRAW_LINE)) {// 画线
                                // Fields split on "-" are text, color, stroke width,
                                // comma-separated points and page; at least five fields are
                                // needed, so "a-255-3-10,20,30,40-2" draws a two-point stroke on
                                // page 2.
                                String[] res = cmdInfo.split("-");
                                if (res != null && res.length > 4) {
                                    String text = res[0];
                                    int color = Integer.parseInt(res[1]);
                                    int strokeWidth = Integer.parseInt(res[2]);
                                    String pointsText = res[3];
                                    page = Integer.parseInt(res[4]);
                                    String[] pointsTextArr = pointsText
                                            .split(",");
                                    float[] pointsArr = new float[pointsTextArr.length];
                                    for (int i = 0; i < pointsTextArr.length; i++) {
                                        pointsArr[i] = Float
                                                .parseFloat(pointsTextArr[i]);
                                    }
                                    addDrawInfo(page, text, color, strokeWidth,
                                            pointsArr);
                                }
                            } else if (cmd.equals(CommandCodes.CHANGE_DOC)) {// 切换文档
                                // Fields split on "|" are the document URL, the document
                                // parameter, the teacher's page and the document id; at least four
                                // are needed.
                                String[] docArr = cmdInfo.split("\\|");
                                if (docArr != null && docArr.length > 3) {
                                    String docUrl = docArr[0];
                                    // Page images are requested from the "mobile" path; the
                                    // pager's IO error handler switches back to "upload".
                                    docUrl = docUrl.replace("upload", "mobile");
                                    docBaseUrl = docUrl;
                                    AppConfig.docParam = docArr[1];
                                    remotePageText = docArr[2];
                                    // AppConfig.docId must be set before setupDocPages, which
                                    // picks the annotation maps by it.
                                    docId = Integer.parseInt(docArr[3]);
                                    AppConfig.docId = docId;
                                    // Switching documents moves both the student and the teacher
                                    // page to the given page.
                                    currentPage = Integer.parseInt(remotePageText);
                                    remotePage = currentPage;
                                    setupDocPages();
                                    ((ClassroomScreen) getActivity()).setChatEnabled(false);
                                    viewPager.setVisibility(View.VISIBLE);
                                    teacherStateView.setVisibility(View.GONE);
                                }
                            } else if (cmd.equals(CommandCodes.CLEAR_DRAW)) {
                                // 清除涂鸦
                                page = Integer.parseInt(cmdInfo);
                                // cmdinfo is the bare page number.
                                clearPageDraw(page);
                            } else if (cmd.equals(CommandCodes.TURN_PAGE)) {
                                // 老师翻页
                                page = Integer.parseInt(cmdInfo);
                                // Recording the teacher's old page lets onRemotePageChanged tell
                                // whether the student was on it.
                                previousPage = remotePage;
                                remotePage = page;
                                onRemotePageChanged();
                            } else if (cmd.equals(CommandCodes.DRAW_TEXT)) {
                                // 画文字
                                String[] text = cmdInfo.split("\\@\\$\\$\\@");
                                // Fields split on "@$$@": 0 page, 2 content, 3 font size, 4 color,
                                // 5 alpha, 6 x, 7 y, 8 text; at least nine are needed and field 1
                                // is not read.
                                if (text != null && text.length > 8) {
                                    String content = text[2];
                                    page = Integer.parseInt(text[0]);
                                    DrawText drawText = new DrawText();
                                    drawText.fontSize = Float.parseFloat(text[3]);
                                    drawText.color = Integer.parseInt(text[4]);
                                    drawText.alpha = Float.parseFloat(text[5]);
                                    // x and y are scaled like stroke points so the text lines up
                                    // with the displayed bitmap.
                                    drawText.x = Float.parseFloat(text[6]) * scaleX;
                                    drawText.y = Float.parseFloat(text[7]) * scaleY;
                                    drawText.text = text[8];
                                    addDrawText(page, drawText);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 响应老师翻页
     */
    private void onRemotePageChanged() {

        // The student follows only when they were on the teacher's previous page: both on 3 and
        // the teacher turns to 4 moves the student to 4 and disables chat; a student who had
        // swiped to 6 stays there and chat is enabled.
        if (previousPage == currentPage) {
            goToRemotePage();
            ((ClassroomScreen) getActivity()).setChatEnabled(false);
        } else {
            ((ClassroomScreen) getActivity()).setChatEnabled(true);
        }

    }


    /**
     * 响应老师翻到当前页
     */
    public void goToRemotePage() {
        // Page 5 selects position 4; a page below 1 selects the first position.
        if (remotePage >= minPage) {
            this.viewPager.setCurrentItem(remotePage - 1);
        } else {
            this.viewPager.setCurrentItem(0);
        }
        // Both are set to the teacher's page, so the next teacher turn is followed too.
        currentPage = remotePage;
        previousPage = remotePage;
    }


    /**
     * True when the screen's width-to-height ratio is below the given one; a 1080x1920 screen
     * (0.5625) is narrower than a 4:3 page (1.333).
     */
    private Boolean isNarrowerThan(float aspectRatio) {
        float ratio = ((float) screenWidth / (float) screenHeight);
        return ratio < aspectRatio;
    }

    /**
     * The canvas is wiped only when the cleared page is on screen; the stored strokes and texts of
     * that page are emptied in every case, so they are not redrawn later.
     */
    private void clearPageDraw(int page) {
        if (page == currentPage) {
            if (drawPan != null) {
                drawPan.clear();
            }
        }
        // The lists are emptied in place, not removed, so the key stays in the map.
        if (drawInfoMap.containsKey(page - minPage)) {
            drawInfoMap.get(page - minPage).clear();
        }
        if (drawTextMap.containsKey(page - minPage)) {
            drawTextMap.get(page - minPage).clear();
        }
    }

    /**
     * Keeps the text under the page's key so it can be redrawn later, and draws it now only if
     * that page is showing and has a pan.
     */
    private void addDrawText(int page, DrawText drawText) {
        if (!drawTextMap.containsKey(page - minPage)) {
            ArrayList<DrawText> drawInfoArr = new ArrayList<DrawText>();
            drawInfoArr.add(drawText);
            drawTextMap.put(page - minPage, drawInfoArr);
        } else {
            drawTextMap.get(page - minPage).add(drawText);
        }
        if (page == currentPage && (drawPan != null)) {
            drawPan.setDrawText(drawText);
        }
    }

    /**
     * Scales the points to screen space, stores the stroke under page minus minPage, and draws it
     * now only if that page is showing.
     */
    public void addDrawInfo(int page, String text, int color, int strokeWidth,
                            float[] pointsArr) {
        DrawInfo drawInfo = new DrawInfo();
        drawInfo.color = color;
        drawInfo.strokeWidth = strokeWidth;
        drawInfo.points = scalePoints(pointsArr);
        drawInfo.text = text;
        if (!drawInfoMap.containsKey(page - minPage)) {
            ArrayList<DrawInfo> drawInfoArr = new ArrayList<DrawInfo>();
            drawInfoArr.add(drawInfo);
            drawInfoMap.put(page - minPage, drawInfoArr);
        } else {
            drawInfoMap.get(page - minPage).add(drawInfo);
        }
        if (page == currentPage && (drawPan != null)) {
            drawPan.setDrawVO(drawInfo);
        }
    }

    /**
     * 根据实际分辨率调整定位点
     */
    private float[] scalePoints(float[] oldPoints) {
        // Points are x,y pairs: x is scaled by scaleX and y by scaleY, so with a scale of 1.5 the
        // pair (100, 40) becomes (150, 60).
        float[] newPoints = new float[oldPoints.length];
        for (int i = 0; i < oldPoints.length; i = i + 2) {
            newPoints[i] = oldPoints[i] * scaleX;
            // With an odd count, the last value is treated as an x and scaled alone.
            if (i + 1 < oldPoints.length) {
                newPoints[i + 1] = oldPoints[i + 1] * scaleY;
            }
        }
        return newPoints;
    }

    /**
     * Makes the pager container fill its parent in both directions.
     */
    public void fillPagerContainer() {
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewPagerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        viewPagerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        pagerContainer.setLayoutParams(viewPagerParams);
    }


    String[] pageUrls;

    /**
     * Rebuilds the pager for the document in docBaseUrl: resets the size and pan state, selects
     * that document's annotation maps, builds one image URL per page and opens currentPage.
     */
    public void setupDocPages() {
        panRestored = false;
        sizeComputed = false;
        releaseDrawPan();
        // Reuses the maps of a document seen before, so its drawings come back; a new document id
        // gets empty maps registered under it.
        if (drawInfoByDoc.containsKey(AppConfig.docId)) {
            drawInfoMap = drawInfoByDoc.get(AppConfig.docId);
        } else {
            drawInfoMap = new HashMap<Integer, ArrayList<DrawInfo>>();
            drawInfoByDoc.put(AppConfig.docId, drawInfoMap);
        }
        if (drawTextByDoc.containsKey(AppConfig.docId)) {
            drawTextMap = drawTextByDoc.get(AppConfig.docId);
        } else {
            drawTextMap = new HashMap<Integer, ArrayList<DrawText>>();
            drawTextByDoc.put(AppConfig.docId, drawTextMap);
        }
        // The text after the first underscore is the page count: ".../doc_12" gives 12 pages; with
        // no underscore, the previous pageCount is kept.
        int index = docBaseUrl.indexOf("_");
        if (index != -1) {
            int parsedCount = Integer.parseInt(docBaseUrl.substring(index + 1,
                    docBaseUrl.length()));
            if (parsedCount >= 0) {
                pageCount = parsedCount;
            }
        }
        // Page images are "<base>/1.jpg" to "<base>/<count>.jpg", with titles "1" to the count.
        pageUrls = new String[pageCount];
        pageTitles.clear();
        for (int i = 0; i < pageCount; i++) {
            String imgUrl = docBaseUrl + "/" + (i + 1) + ".jpg";
            pageUrls[i] = imgUrl;
            String pageTitle = String.valueOf(i + 1);
            pageTitles.add(pageTitle);
        }
        ((ClassroomScreen) getActivity()).updatePageNumber(currentPage, pageCount);
        ((ClassroomScreen) getActivity()).noOp();
        // Parse or pager errors while setting the adapter or page are printed, not rethrown.
        try {
            viewPager.setAdapter(new DocPageAdapter(pageUrls));
            // A page greater than pageCount + 1 is not selected, and the pager keeps its own
            // position.
            if (currentPage - 1 <= pageCount) {
                viewPager.setCurrentItem(currentPage - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One page view per URL: an image layered with a DrawPan, loaded through ImageLoader.
     */
    public class DocPageAdapter extends PagerAdapter {
        private String[] pageUrls;
        private LayoutInflater inflater;

        /**
         * Needs the fragment to be attached, since the inflater comes from the activity.
         */
        DocPageAdapter(String[] pageUrls) {
            this.pageUrls = pageUrls;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The page count is the length of the URL array passed in.
            return pageUrls.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so equality is enough.
            return view.equals(object);
        }

        /**
         * Removes the page view from the pager; the page root must be a FrameLayout, because the
         * cast is outside the try.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView docImgView = (ImageView) ((FrameLayout) object).findViewById(R.id.docImage);
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) docImgView.getDrawable();
            } catch (Exception e) {

            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Stored in the pageView field as well as returned, so the field holds the most
            // recently created page.
            pageView = inflater.inflate(R.layout.doc_img_pager1, container, false);
            // The id equals the position, which is how onPageSelected finds this view under
            // rootView.
            pageView.setId(position);
            assert pageView != null;
            ImageView imageView = (ImageView) pageView.findViewById(R.id.docImage);
            final ProgressBar progressBar = (ProgressBar) pageView.findViewById(R.id.docImgloading);
            DrawPan drawPan = (DrawPan) pageView.findViewById(R.id.draw_pan);
            // A placeholder size until showBitmap sets the pan to the displayed page size.
            drawPan.setPanSize(200, 200);
            // Until the current page's pan is found, each new pan is recorded by position and the
            // lookup is retried.
            if (!panRestored) {
                if (!drawPanMap.containsKey(position)) {
                    drawPanMap.put(position, drawPan);
                }
                restoreDrawPan();
            }
            // A load failure logs its reason; an IO error also retries once from the "upload"
            // path.
            ImageLoader.getInstance().displayImage(pageUrls[position], imageView, displayOptions,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                  FailReason failReason) {
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    // Reverses the "upload" to "mobile" change made when the
                                    // document was switched.
                                    imageUri = imageUri.replace("mobile", "upload");
                                    loadImage(imageUri, (ImageView) view, progressBar);
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            // Logged under the tag "docPageloadFail" with a text for the failure
                            // type.
                            Log.d("docPageloadFail", message);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                    Bitmap loadedImage) {
                            // showBitmap sizes the image and pan and redraws annotations if this
                            // is the current page.
                            showBitmap(imageUri, view, loadedImage);
                            progressBar.setVisibility(View.GONE);
                        }


                    }
            );

            // Added at index 0, in front of the pager's existing children.
            container.addView(pageView, 0);
            return pageView;
        }


    }


    /**
     * 页面滑动监听类
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Updates the page number and chat state, then moves the drawing target to the selected
         * page's pan and redraws its stored annotations.
         */
        @Override
        public void onPageSelected(int position) {
            // Position 0 is page 1.
            String pageText = String.valueOf(position + 1);
            currentPage = Integer.parseInt(pageText);
            ((ClassroomScreen) getActivity()).updatePageNumber(currentPage, pageCount);
            ((ClassroomScreen) getActivity()).showMenu();
            // Chat is enabled while the student views a page other than the teacher's and disabled
            // on the teacher's page.
            if (remotePage != currentPage) {
                ((ClassroomScreen) getActivity()).setChatEnabled(true);
            } else {
                ((ClassroomScreen) getActivity()).setChatEnabled(false);
            }

            // May be null if that page's view is not in the hierarchy yet; then drawPan keeps the
            // released old pan.
            currentPageView = rootView.findViewById(position);
            releaseDrawPan();
            if (currentPageView != null) {
                drawPan = (DrawPan) currentPageView.findViewById(R.id.draw_pan);
                // Redrawing at selection shows strokes and texts that arrived while the page was
                // off screen.
                applyDrawData();
            }
        }


        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Stops handling socket broadcasts while paused; onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册广播
        registerDocReceiver();
    }

    /**
     * Dropping message 1 keeps the offline notice from firing after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 离开后不再等待老师下线的超时消息
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1);
        }
    }


    /**
     * Sends the displayed page size to the activity; fitWidth is true when the page fills the
     * screen width.
     */
    private void notifyPageSize(int pageWidth, int pageHeight, Boolean fitWidth) {
        ((ClassroomScreen) getActivity()).onPageChanged(pageWidth, pageHeight, fitWidth);
    }

    private void releaseDrawPan() {
        if (drawPan != null) {
            drawPan.release();
        }
    }

    /**
     * Makes the pan of the current page's position the drawing target, then empties the map and
     * sets panRestored so later pages skip this step.
     */
    private void restoreDrawPan() {
        if (drawPanMap.containsKey(currentPage - minPage)) {
            drawPan = drawPanMap.get(currentPage - minPage);
            drawPanMap.clear();
            panRestored = true;
        }
    }

    private void applyDrawData() {
        if (drawPan != null) {
            // The canvas is cleared before the stored strokes and texts are set, so nothing is
            // drawn twice.
            drawPan.clear();
            // 画线之前需要清理画布
            if (drawInfoMap.containsKey(currentPage - minPage)) {
                ArrayList<DrawInfo> arr = drawInfoMap.get(currentPage
                        - minPage);
                drawPan.setDrawInfo(arr);
            }
            // 画文字之前需要清理画布
            if (drawTextMap.containsKey(currentPage - minPage)) {
                ArrayList<DrawText> arr = drawTextMap.get(currentPage
                        - minPage);
                drawPan.setDrawTextArr(arr);
            }
        }
    }

    /**
     * Loads a page image from another URL with the pager's options; failures are only logged, with
     * no further retry.
     */
    private void loadImage(String docUrl, final ImageView target, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(docUrl, target, displayOptions,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                              FailReason failReason) {
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        Log.d("docPageloadFail", message);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                Bitmap loadedImage) {
                        showBitmap(imageUri, view, loadedImage);
                        progressBar.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * Size of the source bitmap, replaced by the first loaded page of each document.
     */
    private int bitmapWidth = 960;
    private int bitmapHeight = 720;
    private float aspectRatio = 0.75f;
    /**
     * Field initializers run at construction, when screenWidth and screenHeight are still 0, so
     * these start at 0 until showBitmap sets them.
     */
    private int pageDisplayWidth = screenWidth;
    private int pageDisplayHeight = screenHeight;


    /**
     * Sizes a loaded page image and its pan to fit the screen, redraws annotations if it is the
     * current page, and makes a tap toggle the menu.
     */
    private void showBitmap(String docUrl, View imageView,
                                              Bitmap loadedImage) {
        // Only the first bitmap of a document is measured; every page of the document uses that
        // size and scale.
        if (!sizeComputed) {
            bitmapWidth = loadedImage.getWidth();
            bitmapHeight = loadedImage.getHeight();
            aspectRatio = (float) loadedImage.getWidth()
                    / (float) loadedImage.getHeight();
            Boolean fitWidth;
            // A narrower screen fits the page to the width, otherwise to the height: on a
            // 1920x1080 screen a 960x720 page (1.333) fits the height, giving 1440x1080; on a
            // 1080x1920 screen it fits the width, giving 1080x810.
            if (isNarrowerThan(aspectRatio)) {
                fitWidth = true;
                pageDisplayWidth = screenWidth;
                pageDisplayHeight = (int) (pageDisplayWidth / aspectRatio);
            } else {
                fitWidth = false;
                pageDisplayHeight = screenHeight;
                pageDisplayWidth = (int) (pageDisplayHeight * aspectRatio);
            }

            // The activity gets a new size only when the aspect ratio changes from the last one
            // reported.
            if (aspectRatio != lastAspectRatio) {
                lastAspectRatio = aspectRatio;
                notifyPageSize(pageDisplayWidth, pageDisplayHeight, fitWidth);
            }

            // For the 1440x1080 case, 1440/960 and 1080/720 both give a scale of 1.5.
            scaleX = (float) pageDisplayWidth / bitmapWidth;
            scaleY = (float) pageDisplayHeight / bitmapHeight;

            sizeComputed = true;
        }
        // The pan is a sibling of the image inside the same page layout.
        DrawPan drawPan = (DrawPan) ((View) imageView
                .getParent()).findViewById(R.id.draw_pan);
        FrameLayout.LayoutParams drawPanParams = (FrameLayout.LayoutParams) drawPan.getLayoutParams();
        drawPanParams.width = pageDisplayWidth;
        drawPanParams.height = pageDisplayHeight;
        drawPan.setPanSize(pageDisplayWidth, pageDisplayHeight);
        // The file name without its extension is the page number: ".../7.jpg" gives 7.
        docUrl = docUrl.substring(docUrl.lastIndexOf("/") + 1,
                docUrl.lastIndexOf("."));
        int page = Integer.parseInt(docUrl);
        // A page that finishes loading after it was selected still gets its strokes and texts
        // drawn.
        if (page == currentPage) {
            applyDrawData();
        }
        FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imageViewParams.width = pageDisplayWidth;
        imageViewParams.height = pageDisplayHeight;
        ((ImageView) imageView).setImageBitmap(loadedImage);

        // A tap on the page toggles the menu and shows the menu bar.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ClassroomScreen) getActivity()).toggleMenu();
                ((ClassroomScreen) getActivity()).showMenuBar();
            }
        });
    }


}
