/*
 * Lazily created, process-wide holder for age, height and weight SystemItem lists and a hasData
 * flag. Nothing here fills the lists: they stay null until the setters run, and callers manage
 * hasData apart from them.
 */
package cn.xm.djs.helper;

import cn.xm.djs.bean.SystemItem;

import java.util.List;

public class SystemConfig {
    private boolean hasData = false;
    /**
     * getInstance is not synchronized, so calls are expected on one thread.
     */
    private static SystemConfig instance = null;

    private List<SystemItem> ageItems;
    private List<SystemItem> heightItems;
    private List<SystemItem> weightItems;

    public static SystemConfig getInstance() {
        if (instance == null) {
            instance = new SystemConfig();
        }
        return instance;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public List<SystemItem> getAgeItems() {
        return ageItems;
    }

    public void setAgeItems(List<SystemItem> ageItems) {
        this.ageItems = ageItems;
    }

    public List<SystemItem> getHeightItems() {
        return heightItems;
    }

    public void setHeightItems(List<SystemItem> heightItems) {
        this.heightItems = heightItems;
    }

    public List<SystemItem> getWeightItems() {
        return weightItems;
    }

    public void setWeightItems(List<SystemItem> weightItems) {
        this.weightItems = weightItems;
    }
}
