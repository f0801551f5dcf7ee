/*
 * Holds one question-set row as seven strings set in the constructor and read through getters.
 * CustomAdapter shows the school name, class name and subject, and uses ques_id and pdf_path to
 * build the server folder and the cache file name of the PDF.
 */
package com.lanraren.workout.other;

public class DataModel {
    String school_name;
    String class_name;
    String subject;
    String pdf_path;
    String ques_id;
    String medium;
    String session;

    public DataModel(String school_name, String class_name, String subject, String pdf_path, String ques_id, String medium, String session) {
        this.school_name = school_name;
        this.class_name = class_name;
        this.subject = subject;
        this.pdf_path = pdf_path;
        this.ques_id = ques_id;
        this.medium = medium;
        this.session = session;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSubject() {
        return subject;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public String getQues_id() {
        return ques_id;
    }

    public String getMedium() {
        return medium;
    }

    public String getSession() {
        return session;
    }
}
