/*
 * Holds one integer survey type and can hand out an independent copy of itself.
 */
package com.belvolix.health.entity;

public class ShareSurveyTypeEntity {
    private int surveyType;

    public int getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    public ShareSurveyTypeEntity clone(){
        // Copies by building a fresh instance and setting the value, not through super.clone, so
        // the class does not need Cloneable.
        ShareSurveyTypeEntity mShareSurveyTypeEntity = new ShareSurveyTypeEntity();
        mShareSurveyTypeEntity.setSurveyType(this.surveyType);
        return mShareSurveyTypeEntity;
    }

}
