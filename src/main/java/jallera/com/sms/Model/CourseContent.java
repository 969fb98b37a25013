/*
 * Describes one section of a course as a mutable value object. It holds the owning course id, a
 * section position, and eight strings for the title, estimated time, video source and links to an
 * image, video, audio or document, plus inline text. Nothing here requires any media field to be
 * set, so a section may carry several kinds of content or none. Build it complete with the
 * eleven-argument constructor, or empty and then through setters.
 */
package jallera.com.sms.Model;

public class CourseContent {
    /**
     * course_id links the section to a course by number only; no reference to a course object is
     * held. section_position has no range check, so duplicate or negative positions within one
     * course are accepted.
     */
    private int id,course_id,section_position;
    /**
     * section_estimated_time is stored as text, not as a number or duration, so any arithmetic on
     * it needs parsing first.
     */
    private String section_image_url,section_video_url,section_audio_url,section_text_content,section_document_url,
                   section_title,video_from,section_estimated_time;

    public CourseContent(){
        super();
    }

    /**
     * After the three ints, the eight strings follow in declaration order. They all share the
     * String type, so swapping section_video_url and section_audio_url, for example, compiles and
     * stores each in the wrong field.
     */
    public CourseContent(int id,int course_id,int section_position,String section_image_url,String section_video_url,
                         String section_audio_url,String section_text_content,String section_document_url,
                         String section_title,String video_from,String section_estimated_time){
        this.id = id;
        this.course_id = course_id;
        this.section_position = section_position;
        this.section_image_url = section_image_url;
        this.section_video_url = section_video_url;
        this.section_audio_url = section_audio_url;
        this.section_text_content = section_text_content;
        this.section_document_url = section_document_url;
        this.section_title = section_title;
        this.video_from = video_from;
        this.section_estimated_time = section_estimated_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getSection_position() {
        return section_position;
    }

    public void setSection_position(int section_position) {
        this.section_position = section_position;
    }

    public String getSection_image_url() {
        return section_image_url;
    }

    public void setSection_image_url(String section_image_url) {
        this.section_image_url = section_image_url;
    }

    public String getSection_video_url() {
        return section_video_url;
    }

    public void setSection_video_url(String section_video_url) {
        this.section_video_url = section_video_url;
    }

    public String getSection_audio_url() {
        return section_audio_url;
    }

    public void setSection_audio_url(String section_audio_url) {
        this.section_audio_url = section_audio_url;
    }

    public String getSection_text_content() {
        return section_text_content;
    }

    public void setSection_text_content(String section_text_content) {
        this.section_text_content = section_text_content;
    }

    public String getSection_document_url() {
        return section_document_url;
    }

    public void setSection_document_url(String section_document_url) {
        this.section_document_url = section_document_url;
    }

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public String getVideo_from() {
        return video_from;
    }

    public void setVideo_from(String video_from) {
        this.video_from = video_from;
    }

    public String getSection_estimated_time() {
        return section_estimated_time;
    }

    public void setSection_estimated_time(String section_estimated_time) {
        this.section_estimated_time = section_estimated_time;
    }
}
