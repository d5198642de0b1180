package com.dratavo.code.models

/**
 * Product category recommended for an analysis type. The id is handed between screens as an Intent
 * extra.
 */
enum class ProductType(val id: Int) {
    HYDRATION(1),
    SEBUM(2),
    PORE(3),
    WRINKLE(4),
    DARK_CIRCLE(5),
    SPOT(6),
    IMPURITY(7),
    SENSITIVITY(8);

    companion object {
        fun fromId(id: Int): ProductType {
            return values().firstOrNull { it.id == id }
                ?: throw RuntimeException("Invalid id=$id")
        }
    }
}
