package com.jalrorel.sdk.android;

/**
 * The fields of one recorded file.
 */
public abstract class BaseEntry
{
	int fileLen;
	String code;
	String url;
	String path;
	long timestamp;
	String filename;
}
