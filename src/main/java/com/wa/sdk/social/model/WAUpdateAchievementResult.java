/*
 * Reports the outcome of an achievement update: the WAResult code and description, the achievement
 * id, and whether it ended unlocked.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Holds an update achievement result.
 * </p>
 */
public class WAUpdateAchievementResult extends WAResult {
    private String achievementId;
    /**
     * False until setUnlocked(true) is called.
     */
    private boolean isUnlocked;

    @Override
    public String toString() {
        // The two fields come first, then the WAResult text after a space.
        return "WAUpdateAchievementResult{" +
                "achievementId='" + achievementId + '\'' +
                ", isUnlocked=" + isUnlocked +
                '}' +" "+ super.toString();
    }

    public WAUpdateAchievementResult() {
    }

    public WAUpdateAchievementResult(int code, String desc) {
        super(code, desc);
    }

    public String getAchievementId() {
        return achievementId;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setUnlocked(boolean unlocked) {
        // Writes the isUnlocked field, which isUnlocked() reads back.
        isUnlocked = unlocked;
    }
}
