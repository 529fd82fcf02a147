/*
 * Holds a member's level and experience values as Gson decodes them from JSON.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class LevelInfo {
    @SerializedName("CurrentExperience")
    var currentExperience: Int = 0
        /**
         * Private setters keep outside code from changing these, while Gson still writes the
         * fields by reflection.
         */
        private set

    @SerializedName("CurrentLevel")
    var currentLevel: Int = 0
        private set
    @SerializedName("LevelExpThreshold")
    var levelExpThreshold: Int = 0
    @SerializedName("Next")
    var next: Int = 0
        private set
}
