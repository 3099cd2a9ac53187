/* Stand-in for the workflow engine's process definitions (BasicRedefinableHeader), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object;

import com.gallarel.api.template.PublicationStatus;
import java.io.Serializable;

public class BasicRedefinableHeader implements Serializable {

    private String author;
    private String version;
    private String responsible;
    private PublicationStatus publicationStatus;


    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }


    public PublicationStatus getPublicationStatus() {
        return publicationStatus;
    }

    public void setPublicationStatus(PublicationStatus publicationStatus) {
        this.publicationStatus = publicationStatus;
    }


}
