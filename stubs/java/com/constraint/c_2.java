// Stand-in for the speech-evaluation SDK's server-type enum under its shipped short name com.constraint.c.
package com.constraint;

public enum c_2 {
    CLOUD
}
