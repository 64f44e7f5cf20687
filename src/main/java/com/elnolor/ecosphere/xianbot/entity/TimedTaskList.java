package com.elnolor.ecosphere.xianbot.entity;

import com.elnolor.ecosphere.dbdao.TimedTask;

import java.util.List;

/**
 * Body of Cloud_TimedTask: the stored schedule rows under the key TimedTaskList.
 */
public class TimedTaskList {
    private List<TimedTask> TimedTaskList;

    public TimedTaskList(List<TimedTask> timedTask) {
        this.TimedTaskList = timedTask;
    }
}
