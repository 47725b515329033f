/*
 * Authentication reply that adds a count of comparisons done, smart-action commands and a server
 * version to AuthenticationReply, and also serves as a SmartActionsReply. The count uses
 * Integer.MIN_VALUE as a not-set marker, which hasDoneComparisonsNr tests. getCommands never
 * returns null, and setSmartActions copies both smart-action fields from another reply.
 */
package com.lorriria.ns.service.authentication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.service.smartactions.dto.Command;
import com.lorriria.ns.service.smartactions.dto.SmartActionsReply;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationReplyV2_3 extends AuthenticationReply implements SmartActionsReply {
    /**
     * Marker for "count not set"; a real count equal to Integer.MIN_VALUE would also read as
     * unset.
     */
    private static final int NOT_SET_DONE_COMPARISONS_NR = Integer.MIN_VALUE;
    private int doneComparisonsNr = NOT_SET_DONE_COMPARISONS_NR;
    private Command[] commands = null;
    private String serverVersion = "";

    public AuthenticationReplyV2_3() {
    }

    /**
     * Sets the count, so hasDoneComparisonsNr returns true unless nrDoneComparisons is
     * Integer.MIN_VALUE.
     */
    public AuthenticationReplyV2_3(int code, AuthenticationStatus status, int nrDoneComparisons) {
        super(code, status);
        this.doneComparisonsNr = nrDoneComparisons;
    }

    public int getDoneComparisonsNr() {
        return doneComparisonsNr;
    }

    public void setDoneComparisonsNr(int doneComparisonsNr) {
        this.doneComparisonsNr = doneComparisonsNr;
    }

    public boolean hasDoneComparisonsNr(){
        return this.doneComparisonsNr!=NOT_SET_DONE_COMPARISONS_NR;
    }

    @Override
    public Command[] getCommands() {
        // Replaces null with an empty array and stores it, so later calls return the same array.
        // After setCommands(null), the next call creates a new empty one.
        if (this.commands==null){
            this.commands = new Command[0];
        }
        return commands;
    }

    public void setCommands(Command[] commands) {
        this.commands = commands;
    }

    @Override
    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setSmartActions(SmartActionsReply smartActionsReply){
        // Both fields are overwritten from the given reply; the commands come from that reply's
        // getCommands.
        this.serverVersion = smartActionsReply.getServerVersion();
        this.commands = smartActionsReply.getCommands();
    }
}
