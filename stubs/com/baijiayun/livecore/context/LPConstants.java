package com.baijiayun.livecore.context;

/**
 * Stand-in for the live-class SDK's constants (the SDK is not served by any registry reached here).
 */
public class LPConstants {
    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        /** The type of that code; Student for a code it doesn't know. */
        public static LPUserType from(int type) {
            for (LPUserType userType : values()) {
                if (userType.type == type) {
                    return userType;
                }
            }
            return Student;
        }
    }
}
