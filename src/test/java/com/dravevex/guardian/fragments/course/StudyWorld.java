package com.dravevex.guardian.fragments.course;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqAddChild;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The studies and reviews tests' world in the stand-in: a signed-in guardian, a child made with
 * /child/create, and the child's place in a class stored as the class join would store it (a
 * "students" item {childId, termId, joinDate}).
 */
public final class StudyWorld {

    private static int sClasses;

    public final String userId;
    public final String childId;

    private StudyWorld(String userId, String childId) {
        this.userId = userId;
        this.childId = childId;
    }

    /** Signs in MOBILE with a child named CHILD (no child when null), as the profile shows it. */
    public static StudyWorld guardian(String mobile, String child) {
        String userId = TestUtil.signIn(mobile);
        String childId = null;
        if (child != null) {
            ReqAddChild add = new ReqAddChild();
            try {
                add.setParams(new JSONObject().put("name", child).put("gender", "female").put("birthday", "2018-05-01"));
                childId = TestUtil.send(add).getJSONObject("result").getString("_id");
                UserInfoUtils.saveProfileInfoByJsonString(TestUtil.send(new ReqProfileInfo()).getJSONObject("result").toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return new StudyWorld(userId, childId);
    }

    /** Puts the child into class TERMID; returns the studentId. */
    public String join(String termId) {
        return TestUtil.store().insertJson("students", "{\"childId\":\"" + childId + "\",\"termId\":\"" + termId
                + "\",\"joinDate\":\"" + iso(-30) + "\"}");
    }

    /**
     * A class of school-1 (its product closed, so the home lists don't show it) with a 09:00-10:30
     * lesson every day from DAYS_AGO days ago, 20 lessons, taught by 张老师; returns its id.
     */
    public static String dailyClass(String name, int daysAgo) {
        return dailyClass(name, daysAgo, "class-study-" + (++sClasses) + "-" + System.nanoTime());
    }

    /** The same, with the class id TERMID. */
    public static String dailyClass(String name, int daysAgo, String termId) {
        StringBuilder slots = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            slots.append(day == 0 ? "" : ",").append("{\"dayOfWeek\":").append(day)
                    .append(",\"startTime\":\"09:00\",\"endTime\":\"10:30\",\"units\":1}");
        }
        TestUtil.store().insertJson("products", "{\"type\":\"course\",\"status\":\"closed\",\"tenantId\":\"school-1\",\"name\":\""
                + name + "\",\"cover\":\"/images/study.png\",\"coverThumbnail\":\"/images/study-s.png\",\"ageGrades\":[\"primary_school_1\"],"
                + "\"items\":[{\"_id\":\"" + termId + "\",\"name\":\"" + name + "班\",\"campusId\":\"campus-1\","
                + "\"scheduleMode\":\"weekly\",\"schedule\":[" + slots + "],\"courseUnits\":20,\"studentCount\":6,"
                + "\"dateFrom\":\"" + iso(-daysAgo) + "\",\"teacher\":{\"userId\":\"teacher-1\",\"name\":\"张老师\"}}]}");
        return termId;
    }

    /** The local date DAYS from today, as yyyy-MM-dd. */
    public static String day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** Midnight (local) DAYS from today, as the stand-in's UTC time text. */
    public static String iso(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, days);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(day.getTime());
    }

    /** Hands the result FROM set back to TO, which started it for a result. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small PNG file on the device; returns its path. */
    public static String photo(String name) {
        File file = new File(AppHost.app().getFilesDir(), name);
        try {
            ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
