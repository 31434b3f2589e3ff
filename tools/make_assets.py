#!/usr/bin/python3
"""Writes the placeholder art into src/main/assets/ (run: /usr/bin/python3 tools/make_assets.py; needs PIL and
the DejaVu fonts of Debian's fonts-dejavu-core). Every picture is one solid shape in a telling colour with a word.

- 800x480/anims{0,1,3,6..10}.dat/.pak: the Animation2 packages (layouts: Animation2.loadAnimation, PngSpriteSheet).
  To add page art, append a row to ANIMS and rerun:
      (package, anim, frames, (w, h), colour, label[, shape])
  The code's id is package << 10 | anim. colour is 0xRRGGBB for a control: frame 0 is the normal state and
  frames 1.. are pressed (darker, label moved down 2 px); or a list with one colour per frame. '{f}' in a label
  becomes the frame number. shape: 'box' (default), 'disc', 'fill' (no border), 'tint' (see-through), 'stars' (frame 0 is a blank
  point marking where kind-7 text is centred, frames 1..3 show that many stars in a (w, h) level button).
  A package's anims below its highest row that have no row get one grey '?' frame.
- 800x480/imgs.pak: Animation3's image table (Animation3.init), frame i = image id i: add an id to IMAGES (and
  IMAGE_COUNT) and rerun; ids without an entry get a grey tile showing the id.
- 800x480/fnt{A,B,C}0.dat/.pak: bitmap fonts in BitmapFont's layout; prov.png (splash); 800x480/PCbutton.png.
"""
import colorsys, io, math, os, struct, zlib
from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
BOLD = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
T = 30            # tile size in pixels (Gfx.scale)
SHEET_ROWS = 3    # rows of a Tower sheet: 3 with Main.hdGraphics, else 2
LEVEL_BUTTON = (80, 80)

ANIMS = [
    (0, 2, 2, (40, 40), [0x334455, 0xC89B2A], '', 'fill'),    # kind-9 table row: plain, marked '*'
    (0, 7, 4, LEVEL_BUTTON, 0xFFD700, '', 'stars'),           # kind-7 text point and 1..3 stars
    (6, 20, 16, (40, 40), [0x3070C0, 0xC03030, 0x30A040, 0xC08020] * 4, '{f}', 'disc'),  # kind-12 icons
    (7, 0, 26, (48, 48), [0xE0B000] * 26, '{f}', 'disc'),            # kind-10 achievement unlocked, by index
    (7, 1, 1, (48, 48), 0x707070, '?', 'disc'),               # kind-10 achievement locked
    (0, 8, 2, LEVEL_BUTTON, 0x3A6EA5, ''),                    # Game: kind-7 level button
    (0, 9, 2, (260, 60), 0x3A6EA5, ''),                       # Game: kind-1 page button (text drawn by the font)
    (0, 10, 2, (360, 44), 0x2A4A6A, ''),                      # Game: kind-12 shop row (frame 1 = selected)
]
for p in (1, 3, 8, 9, 10):
    ANIMS.append((p, 0, 1, (16, 16), 0x808080, '?'))

TOWER_SHEETS = [96, 94, 98, 33, 31, 35, 8, 10, 12, 52, 54, 56, 144, 142, 53, 55, 9, 11, 95, 97, 32, 34, 139, 138,
                140, 143]   # by Tower kind (Tower.loadSprites)
GROUND = [(0xBDB58F, ''), (0xE67E22, '!'), (0xC0392B, '!!'), (0x2980B9, '>'), (0xF1C40F, 'z'), (0x9B59B6, 'Z'),
          (0x16A085, 's')]   # ground 0..6: floor, damage, strong damage, conveyor, stun, stun all, slow


def map_cell(i):
    """GameMap's sheet 150: bombs by kind (0..6), their blink (7..13), explosion (14..17), player, spawner (37)."""
    if i < 14:
        return (0x202020 if i < 7 else 0x8B1A1A, str(i % 7) if i % 7 else 'B', 'disc', 3 if i < 7 else 4)
    if i < 18:
        return ([0xFFF176, 0xFFB300, 0xFF6F00, 0xD84315][i - 14], '', 'disc', [10, 6, 3, 0][i - 14])
    if i < 20:
        return (0x20D020, 'P', 'disc', (i - 18) * 2)
    return (0x8E44AD, 'S', 'box', 2) if i == 37 else (0x909090, str(i), 'box', 0)


IMAGES = {  # id: (w, h, colour, label[, shape]), or ('cells', cols, rows, cell w, cell h, cell i -> (colour, label, shape, inset))
    3: (T, T, 0xFFD700, '\u2605', 'disc'),      # the intro sprite and its HUD slot (ZoomIntro, GameMap)
    77: (T, T, 0xF0F0F0, '', 'fill'),           # cloud pieces (square: Cloud stacks them by width)
    78: (T, T, 0xD8D8E0, '', 'fill'),
    105: (T, T // 3, 0x202020, '', 'disc'),     # marks under a walker, alternating
    106: (T, T // 3, 0x505050, '', 'disc'),
    150: ('cells', 8, 5, T, T, map_cell),
    151: ('cells', 3, 1, 10, 10, lambda i: ([0xFFFFFF, 0xFFF59D, 0xB3E5FC][i], '', 'disc', i)),   # intro sparkles
    152: ('cells', 5, 1, T, T, lambda i: (0x8B0000, 'x', 'disc', (4 - i) * 3)),   # corpse, played 4..0
    153: ('cells', 4, 1, T, T, lambda i: (0xFFD700, 'L', 'box', i)),             # level-end goal
    154: (120, 36, 0x263238, ''),                                             # HUD panel under the score
    162: (T, T, 0x8D5524, ''),                  # tile 1 block (and 1024, hiding a bomb)
    163: (T, T, 0x555555, '#'),                 # tile 2 wall
    164: (T, T, 0x1565C0, '~', 'fill'),         # tile 3 water
    165: (T, T, 0x4CAF50, '', 'tint'),          # overlay that burns
    166: (T, T, 0x90A4AE, '', 'tint'),          # overlay that slows
    167: (T, T, 0xECEFF1, '', 'tint'),          # cloud tile
}
for k, i in enumerate(TOWER_SHEETS):            # enemies: one hue and number per kind, blue..red
    IMAGES[i] = ('cells', 3, SHEET_ROWS, T, T, lambda c, k=k: (hue(k, 26, 0.55, 1.05), str(k), 'disc', 2 if c % 2 else 0))
for g, (c, t) in enumerate(GROUND):
    IMAGES[155 + g] = (T, T, c, t)
IMAGE_COUNT = 168


def hue(i, n, lo=0.0, hi=1.0):
    r, g, b = colorsys.hsv_to_rgb(lo + (hi - lo) * i / n, 0.85, 0.9)
    return int(r * 255) << 16 | int(g * 255) << 8 | int(b * 255)


def rgb(c, k=1.0):
    return tuple(int((c >> s & 255) * k) for s in (16, 8, 0)) + (255,)


def label(d, box, text, fill):
    if not text:
        return
    x0, y0, x1, y1 = box
    size = max(6, int((y1 - y0) * 0.6))
    while True:
        f = ImageFont.truetype(BOLD, size)
        l, t, r, b = d.textbbox((0, 0), text, font=f)
        if r - l <= (x1 - x0) - 4 or size <= 6:
            break
        size -= 1
    lum = sum(v * w for v, w in zip(fill[:3], (0.3, 0.59, 0.11)))
    d.text(((x0 + x1 - r - l) / 2, (y0 + y1 - b - t) / 2), text, font=f, fill=(0, 0, 0) if lum > 140 else (255, 255, 255))


def shape_img(w, h, colour, text, shape='box', pressed=False):
    im = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(im)
    fill = rgb(colour, 0.6 if pressed else 1.0)
    if shape == 'disc':
        d.ellipse((0, 0, w - 1, h - 1), fill=fill, outline=rgb(colour, 0.4))
    elif shape == 'fill':
        d.rectangle((0, 0, w - 1, h - 1), fill=fill)
    elif shape == 'tint':
        d.rectangle((0, 0, w - 1, h - 1), fill=fill[:3] + (150,))
    elif shape == 'box':
        d.rectangle((0, 0, w - 1, h - 1), fill=fill, outline=(255, 255, 255, 255) if pressed else rgb(colour, 0.4), width=2)
    s = 2 if pressed else 0
    label(d, (0, s, w, h + s), text, fill)
    return im


def star(size, colour):
    im = Image.new('RGBA', (size, size), (0, 0, 0, 0))
    c = size / 2
    pts = [(c + (c - 1 if i % 2 == 0 else c * 0.45) * math.sin(i * math.pi / 5),
            c - (c - 1 if i % 2 == 0 else c * 0.45) * math.cos(i * math.pi / 5)) for i in range(10)]
    ImageDraw.Draw(im).polygon(pts, fill=rgb(colour), outline=(0, 0, 0, 255))
    return im


def varint(n):
    out = b''
    while True:
        b, n = n & 0x7F, n >> 7
        if not n:
            return out + bytes([b])
        out += bytes([b | 0x80])


def pak(images):
    """PngSpriteSheet's pack of RGBA frames; no palettes."""
    o = struct.pack('>I', 0x4847494D) + b'\0\0\0\x09' + varint(0) + varint(len(images)) + b'\xff' * len(images)
    for im in images:
        o += varint(im.width) + varint(im.height)
    for im in images:
        raw = b''.join(b'\0' + im.tobytes()[y * im.width * 4:(y + 1) * im.width * 4] for y in range(im.height))
        data = zlib.compress(raw, 9)
        data += struct.pack('>I', zlib.crc32(b'IDAT' + data) & 0xFFFFFFFF)
        o += varint(len(data)) + data
    return o


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def anim_frames(row, images):
    """Returns the frames of one row, each a list of parts (image, x, y), adding its images."""
    pkg, anim, n, (w, h), colour, text = row[:6]
    shape = row[6] if len(row) > 6 else 'box'
    frames = []
    for f in range(n):
        if shape == 'stars':
            if f == 0:
                images.append(Image.new('RGBA', (1, 1), (0, 0, 0, 0)))
                frames.append([(len(images) - 1, w // 2, h * 2 // 5)])
                continue
            size = min(w // 4, 24)
            images.append(star(size, colour))
            x0 = (w - f * size) // 2
            frames.append([(len(images) - 1, x0 + i * size, h - size - 4) for i in range(f)])
            continue
        c = colour[f] if isinstance(colour, list) else colour
        images.append(shape_img(w, h, c, text.replace('{f}', str(f)), shape, f > 0 and not isinstance(colour, list)))
        frames.append([(len(images) - 1, 0, 0)])
    return frames


def packages():
    for pkg in sorted({r[0] for r in ANIMS}):
        rows = {r[1]: r for r in ANIMS if r[0] == pkg}
        images = [shape_img(16, 16, 0x808080, '?')]
        dat = struct.pack('>h', max(rows) + 1)
        for a in range(max(rows) + 1):
            frames = anim_frames(rows[a], images) if a in rows else [[(0, 0, 0)]]
            dat += bytes([len(frames)])
            for parts in frames:
                dat += struct.pack('>bB', 3, len(parts)) + b''.join(struct.pack('>HhhH', i, x, y, 0) for i, x, y in parts)
        write('800x480/anims%d.dat' % pkg, dat)
        write('800x480/anims%d.pak' % pkg, pak(images))


def cells(cols, rows, cw, ch, spec):
    im = Image.new('RGBA', (cols * cw, rows * ch), (0, 0, 0, 0))
    for i in range(cols * rows):
        colour, text, shape, inset = spec(i)
        im.paste(shape_img(cw - 2 * inset, ch - 2 * inset, colour, text, shape), (i % cols * cw + inset, i // cols * ch + inset))
    return im


def image_table():
    table = []
    for i in range(IMAGE_COUNT):
        spec = IMAGES.get(i, (T, T, 0x909090, str(i)))
        table.append(cells(*spec[1:]) if spec[0] == 'cells' else shape_img(*spec))
    write('800x480/imgs.pak', pak(table))


def font(name, size):
    """One slot of BitmapFont: white glyphs with a black outline; the loader adds 1 to each advance."""
    f = ImageFont.truetype(BOLD, size)
    asc, desc = f.getmetrics()
    chars = [chr(c) for c in range(32, 127)]
    entries, images = b'', []
    for ch in chars:
        adv = int(round(f.getlength(ch)))
        if ch == ' ':
            images.append(Image.new('RGBA', (1, 1), (0, 0, 0, 0)))
            entries += struct.pack('>Hbbb', ord(ch), 0, 0, adv)
            continue
        l, t, r, b = f.getbbox(ch, stroke_width=1)
        im = Image.new('RGBA', (r - l, b - t), (0, 0, 0, 0))
        ImageDraw.Draw(im).text((-l, -t), ch, font=f, fill=(255, 255, 255), stroke_width=1, stroke_fill=(0, 0, 0))
        images.append(im)
        entries += struct.pack('>Hbbb', ord(ch), l, t, adv)
    write('800x480/%s0.dat' % name, bytes([len(chars)]) + entries + struct.pack('>b', asc + desc + 2))
    write('800x480/%s0.pak' % name, pak(images))


def png(name, im):
    buf = io.BytesIO()
    im.save(buf, 'PNG', optimize=True)
    write(name, buf.getvalue())


if __name__ == '__main__':
    packages()
    image_table()
    for name, size in (('fntA', 20), ('fntB', 16), ('fntC', 24)):
        font(name, size)
    png('prov.png', shape_img(800, 480, 0x1E3A5F, 'Splash', 'fill'))
    png('800x480/PCbutton.png', shape_img(64, 64, 0x2E8B57, 'PC'))
