/*
 * Mutable container for one parsed video ad, read and written directly through public fields. It
 * holds a title, creative and click URLs, playback settings and a separate list of tracking URLs
 * for each playback event. It implements Serializable, so every field type, including the Ad kept
 * in mParsedAd, has to be serializable for the object to be written.
 */
package com.prinorix.entity;

import com.prinorix.entity.cues.ad.Ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Class is for the container of Vast Card
 */
public class VAST implements Serializable {
    public String mAdTitle = null;
    public String mCreativeURL = null;
    /**
     * Duration is kept as a string and starts as "0"; like the delivery default, it stays in place
     * until a writer overwrites it.
     */
    public String mDuration = "0";
    public String mDelivery = "progressive";
    public String mService = null;
    public String mPingbackKey = null;
    public String mClickUrl = null;
    public String mVideoWidth = "1280"; //Default to HD value
    public String mVideoHeight = "720"; //Default to HD value
    public Integer mSeek = 0; //Default to 0
    public String mWrapperURL = null;
    /**
     * Every collection starts empty rather than null, so code can add to or iterate over any
     * tracking list without a null check.
     */
    public HashMap<String, String> mProgressEvents = new HashMap<String, String>();
    public ArrayList<String> mImpressionURLs = new ArrayList<String>();
    public ArrayList<String> mCreativeViewURLs = new ArrayList<String>();
    public ArrayList<String> mStartURLs = new ArrayList<String>();
    public ArrayList<String> mPauseURLs = new ArrayList<String>();
    public ArrayList<String> mResumeURLs = new ArrayList<String>();
    public ArrayList<String> mRewindURLs = new ArrayList<String>();
    public ArrayList<String> mSkipURLs = new ArrayList<String>();
    public ArrayList<String> mMuteURLs = new ArrayList<String>();
    public ArrayList<String> mUnmuteURLs = new ArrayList<String>();
    public ArrayList<String> mExpandURLs = new ArrayList<String>();
    public ArrayList<String> mFullscreenURLs = new ArrayList<String>();
    public ArrayList<String> mCollapseURLs = new ArrayList<String>();
    public ArrayList<String> mAcceptInvitationURLs = new ArrayList<String>();
    public ArrayList<String> mFirstQuartileURLs = new ArrayList<String>();
    public ArrayList<String> mMidpointURLs = new ArrayList<String>();
    public ArrayList<String> mThirdQuartileURLs = new ArrayList<String>();
    public ArrayList<String> mCompleteURLs = new ArrayList<String>();
    public ArrayList<String> mCloseURLs = new ArrayList<String>();
    public ArrayList<String> mClickThroughURLs = new ArrayList<String>();
    public Ad mParsedAd = null;
}
