/*
 * Serializable holder of update-check data as public string fields with no behavior of its own,
 * read and written directly by callers.
 */
package com.dortaria.frame.androidframe.util.updateapp;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -1798463859107069285L;

	public String result;
	public String updateDesc;
	public String updateForce;
	public String updateURL;

	public String localVersion;
	public String latestVersion;


	public String appCode;
	public String DownloadLink;
	public String ReleaseNote;
	public String softlength;
	public String Version;
	public String IsUpdateForcibly;

}
