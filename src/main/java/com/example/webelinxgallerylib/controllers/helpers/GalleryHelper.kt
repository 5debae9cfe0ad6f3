package com.example.webelinxgallerylib.controllers.helpers

@Suppress("unused")
object GalleryHelper
