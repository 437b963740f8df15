/*
 * Bean for one past-paper list row: each private field has a plain getter and setter, and nothing
 * validates or derives values. Until set, strings are null and counts and flags are 0.
 */
package com.solvito.tiku.info;

/**
 * One past paper, as the past-paper list shows it.
 */
public class PastExamInfo {

    private String PaperName;
    /**
     * IsNew and IsLock are int flags; this class never interprets them.
     */
    private int IsNew;
    /**
     * DifficultyFactor is kept as text, not as a number.
     */
    private String DifficultyFactor;
    private int ExamUserCount;
    /**
     * FinishCount and UnFinishCount are stored independently; nothing keeps their sum equal to
     * ExamUserCount.
     */
    private int FinishCount;
    private int UnFinishCount;
    private int IsLock;

    public String getPaperName() {
        return PaperName;
    }

    public void setPaperName(String paperName) {
        PaperName = paperName;
    }

    public int getIsNew() {
        return IsNew;
    }

    public void setIsNew(int isNew) {
        IsNew = isNew;
    }

    public String getDifficultyFactor() {
        return DifficultyFactor;
    }

    public void setDifficultyFactor(String difficultyFactor) {
        DifficultyFactor = difficultyFactor;
    }

    public int getExamUserCount() {
        return ExamUserCount;
    }

    public void setExamUserCount(int examUserCount) {
        ExamUserCount = examUserCount;
    }

    public int getFinishCount() {
        return FinishCount;
    }

    public void setFinishCount(int finishCount) {
        FinishCount = finishCount;
    }

    public int getUnFinishCount() {
        return UnFinishCount;
    }

    public void setUnFinishCount(int unFinishCount) {
        UnFinishCount = unFinishCount;
    }

    public int getIsLock() {
        return IsLock;
    }

    public void setIsLock(int isLock) {
        IsLock = isLock;
    }
}
