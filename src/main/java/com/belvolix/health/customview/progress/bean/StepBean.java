/*
 * Holds one step's name, which HorizontalStepView draws under that step's circle.
 */
package com.belvolix.health.customview.progress.bean;

/**
 * 步骤条的一个步骤
 */
public class StepBean {

    private String name;

    public StepBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
