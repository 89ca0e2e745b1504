// Stand-in for the speech-evaluation SDK's server-type enum, CoreProvideTypeEnum (not served).
package com.constraint;

public enum CoreProvideTypeEnum {
    CLOUD
}
