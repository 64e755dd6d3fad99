/*
 * Call event kinds whose toString gives a stored label, so DROP prints "DROP_CALL" while CSSR
 * prints "CSSR".
 */
package vn.briveren.networkmonitor.object;

public enum VoiceCallEvent {
    DROP("DROP_CALL"),
    BLOCK("BLOCK_CALL"),
    CSSR("CSSR"),
    CALL_START("CALL_START");

    private final String text;

    VoiceCallEvent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
