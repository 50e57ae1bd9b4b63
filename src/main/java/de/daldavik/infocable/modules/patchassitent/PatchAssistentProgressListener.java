/*
 * Progress callbacks with empty defaults, so an implementation overrides only the steps it
 * reports.
 */
package de.daldavik.infocable.modules.patchassitent;

public interface PatchAssistentProgressListener<SceneGraphNode> {
    default void creationStart(String title){}

    default void creationStepDone(String subTitle) throws InterruptedException {

    }

    default void afterCreation(String subTitle) throws InterruptedException {

    }

    default void interrupted(){}
}
