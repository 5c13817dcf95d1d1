package com.oblevex.justinmobile.obscured;

abstract class SspLayer1 {
}
