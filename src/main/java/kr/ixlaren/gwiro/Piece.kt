package kr.ixlaren.gwiro

/** 위치(top/left)가 있는 텍스트 조각. */
data class Piece(val text: String, val key: String, val top: Int, val left: Int)
