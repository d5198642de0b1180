package com.dratavo.code.models;

/**
 * Mode the app runs in, given by the selected device. Kotlin callers read the checks both as
 * properties (appMode.isCndp) and as calls (appMode.isCndp()).
 */
public enum AppMode {
    FREE(AnalysisGroup.FFA),
    WAYSKIN(AnalysisGroup.WAYSKIN),
    CMA(AnalysisGroup.CMA),
    CNDP(AnalysisGroup.CNDP);

    private final AnalysisGroup analysisGroup;

    AppMode(AnalysisGroup analysisGroup) {
        this.analysisGroup = analysisGroup;
    }

    public AnalysisGroup getAnalysisGroup() {
        return analysisGroup;
    }

    public boolean isFree() {
        return this == FREE;
    }

    public boolean isCma() {
        return this == CMA;
    }

    public boolean isCndp() {
        return this == CNDP;
    }

    // The professional devices add their own measurements to the full-face analysis.
    public boolean isProfessional() {
        return this == CMA || this == CNDP;
    }
}
