/* Stand-in for the workflow engine (not in this repository): PkgTemplateKeyInfoVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import java.sql.Timestamp;
import com.gallarel.api.template.PublicationStatus;

public class PkgTemplateKeyInfoVO implements java.io.Serializable {
	private String pkgTid;
	private String pkgDid;
	private String pkgName;
	private String version;
	private PublicationStatus publicationStatus;
	private int status;
	private Timestamp submitTime;
	private Timestamp createdTime;
	private String submitorName;
	private String ownerName;

	public String getPkgTid() {
		return pkgTid;
	}

	public void setPkgTid(String pkgTid) {
		this.pkgTid = pkgTid;
	}

	public String getPkgDid() {
		return pkgDid;
	}

	public void setPkgDid(String pkgDid) {
		this.pkgDid = pkgDid;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public PublicationStatus getPublicationStatus() {
		return publicationStatus;
	}

	public void setPublicationStatus(PublicationStatus publicationStatus) {
		this.publicationStatus = publicationStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Timestamp submitTime) {
		this.submitTime = submitTime;
	}

	public Timestamp getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Timestamp createdTime) {
		this.createdTime = createdTime;
	}

	public String getSubmitorName() {
		return submitorName;
	}

	public void setSubmitorName(String submitorName) {
		this.submitorName = submitorName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
}
