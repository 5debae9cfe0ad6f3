/*
 * Lists three media kinds as enum constants: IMAGE, VIDEO and GIF.
 */
package com.example.webelinxgallerylib.data

enum class Type {
    IMAGE, VIDEO, GIF
}
