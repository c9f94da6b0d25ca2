package com.lc.ibps.bpmn.persistence.entity;

/** An ended instance. */
public class BpmInstHisPo extends BpmInstPo {
}
