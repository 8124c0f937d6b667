package com.baijiayun.liveuibase;

/**
 * Stand-in for the live-class UI base library's data-binding mapper: with none of its layouts here it binds nothing
 * and knows no BR id.
 */
public class DataBinderMapperImpl extends com.baijiayun.live.ui.DataBinderMapperImpl {
}
