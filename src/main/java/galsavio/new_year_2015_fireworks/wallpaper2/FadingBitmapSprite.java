/*
 * Moves a randomly shrunk copy of a bitmap vertically at a fast random speed, wrapping it around a
 * travel range of bitmap height plus twice the given height. Each move call also recomputes the
 * paint alpha from the new position, fading the sprite as it nears the far end of its travel. The
 * direction passed to move is stored so that updateAlpha can pick the matching set of fade bands.
 */
package galsavio.new_year_2015_fireworks.wallpaper2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class FadingBitmapSprite {
    private float speed;
    private float x;
    private float y;
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private int range;
    private boolean reverse;

    public FadingBitmapSprite(Bitmap bitmap, int width, int height) {
        Random rng = new Random();
        // nextInt(91) yields 0..90, so speed ranges from 61 to 151 pixels per move.
        speed = rng.nextInt(91) + 1 + 60;

        // Scale is random in [0, 0.5) with a floor of 0.1, so the copy is between a tenth and half
        // the source size. For example, a 200 px source at scale 0.3 becomes 60 px.
        float scale = rng.nextFloat() * 0.5f;
        if (scale <= 0.1) {
            scale = 0.1f;
        }

        int nx = (int)(bitmap.getWidth()  * scale);
        int ny = (int)(bitmap.getHeight() * scale);
        // A tiny source can truncate to zero at the chosen scale, and createScaledBitmap needs
        // positive sizes. In that case the copy falls back to a quarter of the source.
        if (nx == 0 || ny == 0) {
            nx = bitmap.getWidth()  / 4;
            ny = bitmap.getHeight() / 4;
        }

        this.bitmap = Bitmap.createScaledBitmap(bitmap, nx, ny, true);
        this.x = rng.nextFloat() * width + 1;
        // Starting at minus the scaled height places the sprite just above the top edge.
        this.y = -this.bitmap.getHeight();
        int bitmapHeight = this.bitmap.getHeight();
        this.range = bitmapHeight + height;
        this.range += height;
        this.paint.setAlpha(255);
    }

    // Picks the paint alpha from how far along the range the sprite currently is.
    private void updateAlpha() {
        // When moving down, alpha stays 255 up to half the range and then steps through 190, 150,
        // 125 and 100 at the 2/3, 3/4, 4/5 and 5/6 marks. Positions beyond those bands end at 0.
        // With range 1000, y = 600 gives 190 and y = 900 gives 0.
        if (this.reverse) {
            if (this.y <= this.range / 2.0f) {
                this.paint.setAlpha(255);
            } else {
                if (this.y > this.range / 2.0f && this.y <= this.range * 2 / 3.0f) {
                    this.paint.setAlpha(190);
                } else {
                    if (this.y > this.range * 2 / 3.0f && this.y <= this.range * 3 / 4.0f) {
                        this.paint.setAlpha(150);
                    } else {
                        if (this.y > this.range * 3 / 4.0f && this.y <= this.range * 4 / 5.0f) {
                            this.paint.setAlpha(125);
                        } else {
                            if (this.y > this.range * 4 / 5.0f && this.y <= this.range * 5 / 6.0f) {
                                this.paint.setAlpha(100);
                            } else {
                                if (this.y > this.range * 5 / 6.0f && this.y <= this.range * 5 / 7.0f) {
                                    this.paint.setAlpha(75);
                                } else {
                                    if (this.y > this.range * 6 / 7.0f && this.y <= this.range * 5 / 8.0f) {
                                        this.paint.setAlpha(50);
                                    } else {
                                        if (this.y > this.range * 7 / 8.0f && this.y <= this.range * 5 / 9.0f) {
                                            this.paint.setAlpha(25);
                                        } else {
                                            this.paint.setAlpha(0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // When moving up, alpha is 255 at or above half the range and then steps down through
            // 190, 170, 150, 125, 100, 75, 50 and 25 at thirds, quarters and so on down to tenths.
            // Below a tenth it is 0. With range 1000, y = 300 lies between 250 and 333 and gives
            // 170.
            if (this.y >= this.range / 2.0f) {
                this.paint.setAlpha(255);
            } else {
                if (this.y < this.range / 2.0f && this.y >= this.range / 3.0f) {
                    this.paint.setAlpha(190);
                } else {
                    if (this.y < this.range / 3.0f && this.y >= this.range / 4.0f) {
                        this.paint.setAlpha(170);
                    } else {
                        if (this.y < this.range / 4.0f && this.y >= this.range / 5.0f) {
                            this.paint.setAlpha(150);
                        } else {
                            if (this.y < this.range / 5.0f && this.y >= this.range / 6.0f) {
                                this.paint.setAlpha(125);
                            } else {
                                if (this.y < this.range / 6.0f && this.y >= this.range / 7.0f) {
                                    this.paint.setAlpha(100);
                                } else {
                                    if (this.y < this.range / 7.0f && this.y >= this.range / 8.0f) {
                                        this.paint.setAlpha(75);
                                    } else {
                                        if (this.y < this.range / 8.0f && this.y >= this.range / 9.0f) {
                                            this.paint.setAlpha(50);
                                        } else {
                                            if (this.y < this.range / 9.0f && this.y >= this.range / 10.0f) {
                                                this.paint.setAlpha(25);
                                            } else {
                                                this.paint.setAlpha(0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    public void move(boolean reverse) {
        this.reverse = reverse;
        if (reverse) {
            this.y = this.y + this.speed;
            // Alpha is computed before the wrap check, so on the move that wraps it reflects the
            // position past the edge rather than the reset one.
            updateAlpha();
            if (this.y >= this.range) {
                // A downward wrap restarts the sprite just above the top. An upward wrap in the
                // else branch restarts it at the far end of the range.
                this.y = -this.bitmap.getHeight();
            }
        } else {
            this.y = this.y - this.speed;
            updateAlpha();
            if (this.y <= -this.bitmap.getHeight()) {
                this.y = this.range;
            }
        }
    }
}
