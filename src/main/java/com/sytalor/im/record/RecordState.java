/*
 * States of a press-to-record cycle: idle, recording, or recorded.
 */
package com.sytalor.im.record;

public enum RecordState {
    NO_RECORD,
    RECORDING,
    RECORDED,
}
