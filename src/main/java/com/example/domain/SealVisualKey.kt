/*
 * Fixed set of keys naming seal visuals; constants carry no fields, so each is identified only by
 * its name and ordinal.
 */
package com.example.domain

enum class SealVisualKey {
    SEAL_208,
    SEAL_TG120,
    SEAL_M32,
    SEAL_103,
    SEAL_E,
    SEAL_F,
    SEAL_155_VITON,
    SEAL_MG13,
    SEAL_156,
    SEAL_M3N,
    SEAL_301_VITON,
    SEAL_M7N,
    SEAL_G3,
    SEAL_70,
    SEAL_Z2,
    SEAL_GRUNDFOS_CARTRIDGE,
    SEAL_GRUNDFOS_G3,
    SEAL_8U9U,
    SEAL_G12,
    SEAL_301,
    SEAL_MG1,
    SEAL_155,
    SEAL_560,
    SEAL_120A,
    SEAL_BURGMANN_MG1,
    STUDIO_METAL_CARTRIDGE,
    CAD_OIL_SEAL
}
