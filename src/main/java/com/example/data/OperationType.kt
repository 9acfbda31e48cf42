/*
 * Pairs each operation kind with the lowercase string it carries as its value.
 */
package com.example.data

enum class OperationType(val value: String) {
    CREATE("create"),
    UPDATE("update"),
    DELETE("delete"),
    LIST("list"),
    GET("get"),
    WRITE("write")
}
