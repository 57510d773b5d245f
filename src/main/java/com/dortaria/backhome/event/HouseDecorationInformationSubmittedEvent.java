/*
 * Carries one information string, set by the constructor and kept as a public mutable field.
 */
package com.dortaria.backhome.event;

public class HouseDecorationInformationSubmittedEvent {

    public String information;

    public HouseDecorationInformationSubmittedEvent(String information) {
        this.information = information;
    }
}
