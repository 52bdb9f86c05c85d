package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (not served): the delay before each item.
 */
public class ShowcaseConfig {

    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
