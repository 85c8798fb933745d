/*
 * Declares an empty class with no members and no behavior.
 */
package com.quarizo.microinfo.microblog.appview.activity;

public class TopicSinglePage{}
