package velocity.renderer.lvcpu;

/**
 * Used to tell the CPU which draw call is to be used.
 */
enum LVCallType
{
    DRAW_BLIT, // normal blit
    DRAW_SHADE, // shaded blit
    DRAW_LINE, // draw line
    DRAW_LINES, // draw lines
    DRAW_RECT, // draw rect
    DRAW_TRI, // draw triangle
    DRAW_CIRCLE, // draw circle
    DRAW_TEXT, // draw text
}
