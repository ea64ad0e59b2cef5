// Stand-in for Minecraft's ModelTransformationMode (intermediary class_811): how an item is held or shown.
package net.minecraft;

public enum class_811 {
    field_4315("none"),
    field_4323("third_person_left_hand"),
    field_4320("third_person_right_hand"),
    field_4321("first_person_left_hand"),
    field_4322("first_person_right_hand"),
    field_4316("head"),
    field_4317("gui"),
    field_4318("ground"),
    field_4319("fixed");

    private final String id;

    class_811(String id) { this.id = id; }

    /**
     * Minecraft's enum does not override toString.
     */
    @Override public String toString() { return id; }
}
