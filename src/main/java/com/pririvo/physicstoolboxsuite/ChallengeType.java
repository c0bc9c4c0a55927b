/*
 * Lists each Play challenge with its resource ids, the sensors and permissions it needs, and its
 * fragment class, which is found by reflection when the enum is first loaded. A mutable available
 * flag lives on each constant and holds true until initSensors checks the device's sensors.
 * Progress is kept in a SharedPreferences under keys made of the constant's name plus ".TASKS" or
 * ".QUESTION". The static helpers read and write those keys, so a renamed constant loses its saved
 * progress.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The Play challenges, in the order the list shows them. The ordinal is what an Intent or a
 * fragment argument carries, so the order must not change.
 * <p>
 * questions holds the question, answers its answers, correctAnswers the index of the correct
 * answer, sensorTypes the sensor types the challenge's fragment registers (index i for its listener
 * i), permissions the permissions it asks for, fragmentClass its fragment class in
 * challengefrags.sensorfrags and taskCount the number of tasks to complete.
 */
public enum ChallengeType {
    /**
     * The correct index must lie inside that constant's answer array; Barometer and PitchDetector
     * have three answers, so theirs must be 0 to 2.
     */
    Accelerometer(R.string.challenge_accel_title, new int[]{},
            R.string.challenge_accel_career, R.string.challenge_accel_career_link,
            R.string.challenge_accel_question, new int[]{R.string.challenge_accel_answer0,
            R.string.challenge_accel_answer1, R.string.challenge_accel_answer2,
            R.string.challenge_accel_answer3}, 1,
            new int[]{Sensor.TYPE_LINEAR_ACCELERATION}, new String[]{},
            "AccelerometerFragment", 1),
    Barometer(R.string.challenge_baro_title, new int[]{},
            R.string.challenge_baro_career, R.string.challenge_baro_career_link,
            R.string.challenge_baro_question, new int[]{R.string.challenge_baro_answer0,
            R.string.challenge_baro_answer1, R.string.challenge_baro_answer2}, 0,
            new int[]{Sensor.TYPE_PRESSURE}, new String[]{},
            "BarometerFragment", 1),
    Compass(R.string.challenge_compass_title, new int[]{},
            R.string.challenge_compass_career, R.string.challenge_compass_career_link,
            R.string.challenge_compass_question, new int[]{R.string.challenge_compass_answer0,
            R.string.challenge_compass_answer1, R.string.challenge_compass_answer2,
            R.string.challenge_compass_answer3}, 2,
            new int[]{Sensor.TYPE_ORIENTATION}, new String[]{},
            "CompassFragment", 3),
    GForceMeter(R.string.challenge_g_force_title, new int[]{},
            R.string.challenge_g_force_career, R.string.challenge_g_force_career_link,
            R.string.challenge_g_force_question, new int[]{R.string.challenge_g_force_answer0,
            R.string.challenge_g_force_answer1, R.string.challenge_g_force_answer2,
            R.string.challenge_g_force_answer3}, 1,
            new int[]{Sensor.TYPE_ACCELEROMETER}, new String[]{},
            "GForceMeterFragment", 3),
    Magnetometer(R.string.challenge_magnet_title, new int[]{},
            R.string.challenge_magnet_career, R.string.challenge_magnet_career_link,
            R.string.challenge_magnet_question, new int[]{R.string.challenge_magnet_answer0,
            R.string.challenge_magnet_answer1, R.string.challenge_magnet_answer2,
            R.string.challenge_magnet_answer3}, 3,
            new int[]{Sensor.TYPE_MAGNETIC_FIELD}, new String[]{},
            "MagnetometerFragment", 1),
    Photometer(R.string.challenge_photo_title, new int[]{},
            R.string.challenge_photo_career, R.string.challenge_photo_career_link,
            R.string.challenge_photo_question, new int[]{R.string.challenge_photo_answer0,
            R.string.challenge_photo_answer1, R.string.challenge_photo_answer2,
            R.string.challenge_photo_answer3}, 0,
            new int[]{Sensor.TYPE_LIGHT}, new String[]{},
            "PhotometerFragment", 2),
    /**
     * With an empty sensorTypes array, initSensors never clears available, so this challenge and
     * SoundMeter count as available on every device; their microphone need shows only in
     * permissions.
     */
    PitchDetector(R.string.challenge_pitch_title, new int[]{},
            R.string.challenge_pitch_career, R.string.challenge_pitch_career_link,
            R.string.challenge_pitch_question, new int[]{R.string.challenge_pitch_answer0,
            R.string.challenge_pitch_answer1, R.string.challenge_pitch_answer2}, 2,
            new int[]{}, new String[]{Manifest.permission.RECORD_AUDIO},
            "PitchDetectorFragment", 1),
    Proximeter(R.string.challenge_proxi_title, new int[]{},
            R.string.challenge_proxi_career, R.string.challenge_proxi_career_link,
            R.string.challenge_proxi_question, new int[]{R.string.challenge_proxi_answer0,
            R.string.challenge_proxi_answer1, R.string.challenge_proxi_answer2,
            R.string.challenge_proxi_answer3}, 1,
            new int[]{Sensor.TYPE_PROXIMITY}, new String[]{},
            "ProximeterFragment", 2),
    SoundMeter(R.string.challenge_sound_title, new int[]{},
            R.string.challenge_sound_career, R.string.challenge_sound_career_link,
            R.string.challenge_sound_question, new int[]{R.string.challenge_sound_answer0,
            R.string.challenge_sound_answer1, R.string.challenge_sound_answer2,
            R.string.challenge_sound_answer3}, 0,
            new int[]{}, new String[]{Manifest.permission.RECORD_AUDIO},
            "SoundMeterFragment", 2);

    public final int titleRes;
    /**
     * Every constant here passes an empty array, so code that reads an image must allow for length
     * 0.
     */
    public final int[] imageRes;
    public final int infoTitle;
    public final int infoText;
    /**
     * questions, answers and correctAnswers run in parallel: entry q of each belongs to the same
     * question, and the constructor builds each with exactly one entry.
     */
    public final int[] questions;
    public final int[][] answers;
    public final int[] correctAnswers;
    public final int[] sensorTypes;
    public final String[] permissions;
    public final Class<?> fragmentClass;
    public final int taskCount;

    /**
     * False once initSensors finds a sensor type of sensorTypes missing on the device.
     */
    private boolean available = true;

    ChallengeType(int titleRes, int[] imageRes, int infoTitle, int infoText, int question,
                  int[] answers, int correct, int[] sensors, String[] permissions,
                  String fragment, int tasks) {
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.infoTitle = infoTitle;
        this.infoText = infoText;
        // Each single question, answer set and correct index is wrapped in a one-element array to
        // fill the parallel arrays.
        this.questions = new int[]{question};
        this.answers = new int[][]{answers};
        this.correctAnswers = new int[]{correct};
        this.sensorTypes = sensors;
        this.permissions = permissions;
        try {
            // The fragment name must match a class in that exact package, because this runs during
            // the enum's static initialisation. A failure here is rethrown and leaves
            // ChallengeType unusable, with an ExceptionInInitializerError on first use.
            this.fragmentClass = Class.forName("com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags." + fragment);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        this.taskCount = tasks;
    }

    /**
     * Whether the device has every sensor the challenge reads, as found by initSensors.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Checks each challenge's sensor types against the device; must run before the list is shown.
     */
    public static void initSensors(SensorManager manager) {
        // The flags are shared state on the constants, so the result lasts for the whole process
        // until this runs again.
        for (ChallengeType type : values()) {
            // Resetting first means a later call with another manager reflects only that manager,
            // not a missing sensor found earlier.
            type.available = true;
            for (int sensorType : type.sensorTypes) {
                // A single missing type is enough to mark the challenge unavailable; later types
                // in the array cannot set the flag back to true.
                if (manager.getDefaultSensor(sensorType) == null) type.available = false;
            }
        }
    }

    /**
     * Number of tasks completed, 0 to taskCount.
     */
    public static int getCompletionRate(ChallengeType type, SharedPreferences progress) {
        // Returns 0 when the key was never written, that is before any task of this challenge is
        // reported.
        return progress.getInt(type.name() + ".TASKS", 0);
    }

    public static boolean isQuestionAnswered(ChallengeType type, SharedPreferences progress) {
        // Defaults to false until setQuestionsComplete has stored true for this challenge.
        return progress.getBoolean(type.name() + ".QUESTION", false);
    }

    public static void setQuestionsComplete(ChallengeType type, SharedPreferences progress) {
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // isQuestionAnswered sees true straight away.
        progress.edit().putBoolean(type.name() + ".QUESTION", true).apply();
    }

    /**
     * Records task (one-based) as done; an earlier task reported again never lowers the count.
     */
    public static void setTaskComplete(ChallengeType type, SharedPreferences progress, int task) {
        // With taskCount 3 and 1 stored: task 2 stores 2; task 1 writes nothing; task 5 stores
        // min(5, 3) = 3, so the count never goes past taskCount.
        if (task > getCompletionRate(type, progress)) {
            progress.edit().putInt(type.name() + ".TASKS", Math.min(task, type.taskCount)).apply();
        }
    }
}
