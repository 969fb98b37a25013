/*
 * Builds one ViewPager page per CourseContent entry and shows only the parts whose field is not
 * the literal string "empty": an audio player, a document download button, a YouTube web view or a
 * native video player, the title, text (LaTeX through MathView, otherwise HTML), and an image.
 * Each shown media part gets a download button that passes its URL to downloadFile, which queues a
 * DownloadManager request into an app-specific external folder. instantiateItem reassigns the
 * shared view fields for every page, so click handlers and image callbacks capture final locals or
 * look views up from the page's own root. destroyItem detaches a page and releases the players and
 * web view found inside it.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jallera.com.sms.Activities.SMS;
import jallera.com.sms.Model.CourseContent;
import jallera.com.sms.R;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer2.VideoView;

public class CourseContentAdapter extends PagerAdapter {

    Context mContext;
    List<CourseContent> courseContentList;
    /**
     * These view fields hold the views of whichever page was built most recently; every
     * instantiateItem call overwrites them, so they never refer to an earlier page that is still
     * on screen.
     */
    TextView section_time_and_estimated_time, section_title;
    ImageView section_img, document_image_view;
    ImageButton download_image_btn, download_document_btn, download_video_btn, download_audio_btn;
    private WebView youtube_video_loader;
    VideoView videoView;
    FrameLayout video_layout;
    RelativeLayout audio_player_layout;
    JcPlayerView jcplayerView;
    MathView math_view_course_content;
    TextView section_text_description;


    /**
     * The list is kept as passed; getCount reports its size and instantiateItem indexes into it by
     * pager position.
     */
    public CourseContentAdapter(Context mContext, List<CourseContent> courseContentList){
        this.mContext = mContext;
        this.courseContentList = courseContentList;
    }

    /**
     * Reads all fields of the entry at position, inflates a new page, fills it, adds it to
     * container and returns the page view itself as the key that isViewFromObject matches by
     * identity. Each field is compared with the string "empty", which marks an absent part, so
     * every field must be non-null for equals to be called on it.
     */
    @SuppressLint({"InflateParams", "SetTextI18n", "SetJavaScriptEnabled"})
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String title = courseContentList.get(position).getSection_title();
        String section_text_content = courseContentList.get(position).getSection_text_content();
        final String section_estimated_time = courseContentList.get(position).getSection_estimated_time();
        // The header number comes from the entry's own position value, not the pager position; for
        // example a value of 3 and an estimated time of "10 min" give the header "Section 3: 10
        // min".
        final String sectionPosition = String.valueOf(courseContentList.get(position).getSection_position());
        final String section_image = courseContentList.get(position).getSection_image_url();
        String video_url = courseContentList.get(position).getSection_video_url();
        String audio_url = courseContentList.get(position).getSection_audio_url();
        String document_url = courseContentList.get(position).getSection_document_url();
        String video_from = courseContentList.get(position).getVideo_from();

        //inflate section content layout(more of a customized dialog)
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the root layout's layout_* attributes; the page is
        // attached to container only at the end of this method.
        final View courseContentScreen = layoutInflater.inflate(R.layout.course_content_layout, null);
        section_time_and_estimated_time = courseContentScreen.findViewById(R.id.section_time_and_estimated_time);
        section_title = courseContentScreen.findViewById(R.id.section_title);
        section_text_description = courseContentScreen.findViewById(R.id.section_text_description);
        section_img = courseContentScreen.findViewById(R.id.section_img);
        video_layout = courseContentScreen.findViewById(R.id.video_layout);
        download_image_btn = courseContentScreen.findViewById(R.id.download_image_btn);
        download_document_btn = courseContentScreen.findViewById(R.id.download_document_btn);
        document_image_view = courseContentScreen.findViewById(R.id.document_image_view);
        videoView = courseContentScreen.findViewById(R.id.video_view);
        jcplayerView = courseContentScreen.findViewById(R.id.jcplayer);
        download_video_btn = courseContentScreen.findViewById(R.id.download_video_btn);
        youtube_video_loader = courseContentScreen.findViewById(R.id.youtube_video_loader);
        download_audio_btn = courseContentScreen.findViewById(R.id.download_audio_btn);
        audio_player_layout = courseContentScreen.findViewById(R.id.audio_player_layout);
        math_view_course_content = courseContentScreen.findViewById(R.id.math_view_course_content);

        //set Values
        section_time_and_estimated_time.setText("Section " + sectionPosition + ": " + section_estimated_time);

        //audio
        if(!audio_url.equals("empty")){
            jcplayerView.setVisibility(View.VISIBLE);
            download_audio_btn.setVisibility(View.VISIBLE);
            audio_player_layout.setVisibility(View.VISIBLE);

            // A one-item playlist holds this section's audio, named by the section title.
            ArrayList<JcAudio> jcAudios = new ArrayList<>();

            jcAudios.add(JcAudio.createFromURL(title, audio_url));

            jcplayerView.initPlaylist(jcAudios, null);

            jcplayerView.createNotification();

            // The download uses the section title as the file name, placed under the AUDIOS folder
            // of the app's external files directory.
            download_audio_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadFile(mContext, audio_url, title, "/DCIM/SMS/AUDIOS", "audio");
                }
            });

        }

        //document
        if(!document_url.equals("empty")){
            document_image_view.setVisibility(View.VISIBLE);
            download_document_btn.setVisibility(View.VISIBLE);

            download_document_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadFile(courseContentScreen.getContext(), document_url, title,"/DCIM/SMS/BOOKS", "document");
                }
            });

        }

        //video
        if(!video_url.equals("empty")){
            // A "youtube" source is shown by loading video_url straight into the web view with
            // JavaScript on, while the native player and its download button are hidden; any other
            // source goes to the native VideoView.
            if(video_from.equals("youtube")) {
                video_layout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                download_video_btn.setVisibility(View.GONE);
                youtube_video_loader.setVisibility(View.VISIBLE);
                youtube_video_loader.setWebChromeClient(new WebChromeClient());
                // Returning false lets the web view load every navigated URL itself instead of
                // handing it to another app.
                youtube_video_loader.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });

                youtube_video_loader.getSettings().setJavaScriptEnabled(true);
                youtube_video_loader.loadUrl(video_url);
            }else{
                video_layout.setVisibility(View.VISIBLE);
                download_video_btn.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.getVideoInfo().setBgColor(Color.GRAY).setAspectRatio(3);
                // A failure while setting the path is only printed, so the page still appears with
                // the player shown.
                try {
                    videoView.setVideoPath(video_url).getPlayer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                download_video_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadFile(mContext, video_url, title,"/DCIM/SMS/VIDEOS", "video");
                    }
                });

            }
        }

        // The title is rendered as HTML, so markup in it is formatted rather than shown as text.
        if(!title.equals("empty")) {
            section_title.setVisibility(View.VISIBLE);
            section_title.setText(Html.fromHtml(courseContentList.get(position).getSection_title()));
        }

        if(!section_text_content.equals("empty")) {
            // a backslash marks LaTeX content, which is rendered by the MathView
            if(section_text_content.contains("\\")){
                // The MathJax configuration turns on automatic line breaking for all three output
                // renderers, so long formulas wrap within the view.
                math_view_course_content.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                        "         SVG: { linebreaks: { automatic: true } }\n" +
                        "});");
                math_view_course_content.setVisibility(View.VISIBLE);
                math_view_course_content.setText(section_text_content);
                // Only one of the two text views stays visible: MathView for LaTeX, the plain text
                // view otherwise.
                section_text_description.setVisibility(View.GONE);
            }else{
                math_view_course_content.setVisibility(View.GONE);
                section_text_description.setVisibility(View.VISIBLE);
                section_text_description.setText(Html.fromHtml(courseContentList.get(position).getSection_text_content()));
            }

        }

        //image
        if(!section_image.equals("empty")) {
            // Clipping to the outline makes the image follow the shape of its view's outline.
            section_img.setClipToOutline(true);
            section_img.setVisibility(View.VISIBLE);
            download_image_btn.setVisibility(View.VISIBLE);

            download_image_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadFile(courseContentScreen.getContext(), section_image, title,"/DCIM/SMS/PICTURES", "image");
                }
            });

            // The first attempt reads only from Picasso's cache; when it fails, onError loads the
            // image again from the network into this page's own view, since the shared field may
            // by then point at a page built later.
            Picasso.get().load(section_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background).error(R.drawable.background).into(section_img, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    Picasso.get().load(section_image).placeholder(R.drawable.background).error(R.drawable.background).into((ImageView) courseContentScreen.findViewById(R.id.section_img));
                }
            });
        }


        // PagerAdapter requires the page to be added to container before it is returned.
        container.addView(courseContentScreen);
        return courseContentScreen;

    }

    /**
     * Gets DownloadManager from the SMS instance; the context argument is used only to resolve the
     * app-specific external folder. The file is named by the title alone, with no extension; for
     * example the title "Intro" with type "audio" shows "Downloading Intro audio" and saves into
     * DCIM/SMS/AUDIOS/Intro under that folder. The notification stays visible while running and
     * after completion.
     */
    private void downloadFile(Context context, String url, String filename_title, String destination_folder, String file_type){
        DownloadManager downloadManager = (DownloadManager)SMS.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Downloading " + filename_title + " " + file_type);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, destination_folder, filename_title);
        downloadManager.enqueue(request);
    }


    @Override
    public int getCount() {
        return courseContentList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are keyed by their own view, so a page matches only the exact object
        // instantiateItem returned.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is removed and the page's audio player (with its notification), native video
        // player and YouTube web view are stopped and released with it.
        container.removeView((View)object);
        // The players are looked up inside the destroyed page rather than through the shared
        // fields, which may point at another page.
        JcPlayerView pageAudio = ((View) object).findViewById(R.id.jcplayer);
        VideoView pageVideo = ((View) object).findViewById(R.id.video_view);
        // Only a player left visible on this page is stopped, so pages without that media skip the
        // kill and release calls.
        if (pageAudio.getVisibility() == View.VISIBLE) {
            pageAudio.kill();
        }
        if (pageVideo.getVisibility() == View.VISIBLE) {
            pageVideo.getPlayer().release();
        }
        ((WebView) ((View) object).findViewById(R.id.youtube_video_loader)).destroy();
    }
}
