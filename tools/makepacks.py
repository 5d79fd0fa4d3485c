#!/usr/bin/env python3
"""Writes the game's placeholder art, packs and MIDI files under src/main/resources.

Run from the project's root: python3 tools/makepacks.py
The art is flat coloured boxes of the sizes the code draws; the geometry (draw offsets, body and
attack boxes, animation steps) is real. Pack format (read by DataFile): a short entry count, then
per entry a kind byte and its data: 0 image (int length, PNG bytes), 1 byte table and 2 short
table (short rows, then per row a short length and the values), 3 int array (short length, ints).
A Sprite pack holds the frame table, the animation table and then its images.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
TEST_OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'test', 'resources')


def png(w, h, rgb):
    """A w x h PNG of one opaque colour."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def pack(entries):
    out = struct.pack('>h', len(entries))
    for kind, value in entries:
        out += struct.pack('>b', kind)
        if kind == 0:
            out += struct.pack('>i', len(value)) + value
        elif kind in (1, 2):
            out += struct.pack('>h', len(value))
            for row in value:
                out += struct.pack('>h', len(row))
                out += bytes(v & 255 for v in row) if kind == 1 else struct.pack('>%dh' % len(row), *row)
        else:
            out += struct.pack('>h', len(value)) + struct.pack('>%di' % len(value), *value)
    return out


def sprite(frames, animations, images):
    """A Sprite pack: frames, animations, then images given as (w, h, rgb)."""
    return pack([(2, frames), (2, animations)] + [(0, png(*i)) for i in images])


def midi(notes):
    """A format 0 MIDI file playing the notes (pitch, ticks) one after another."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20'
    for pitch, ticks in notes:
        track += b'\x00\x90' + bytes([pitch, 96]) + var(ticks) + b'\x80' + bytes([pitch, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', len(track)) + track


def var(n):
    out = bytes([n & 127])
    n >>= 7
    while n:
        out = bytes([(n & 127) | 128]) + out
        n >>= 7
    return out


def write(name, data, base=OUT):
    path = os.path.join(base, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# Actor sheets: one frame set, one animation per action number. Boxes are relative to the feet:
# the body box is the footprint, the attack box reaches ahead of it.
BODY = [-14, -10, 14, 10]
ACTOR_FRAMES = [
    [0, -20, -70, 0] + BODY,                       # 0 standing
    [1, -20, -70, 0] + BODY + [10, -12, 55, 12],   # 1 striking
    [2, -35, -24, 0] + BODY,                       # 2 lying
    [1, -20, -70, 0] + BODY + [90, -16, 150, 16],  # 3 throwing far (action 12)
    [1, -20, -70, 0] + BODY + [-55, -16, 55, 16],  # 4 spinning (action 21)
    [1, -20, -70, 0] + BODY + [10, -16, 200, 16],  # 5 shooting (action 20, the rifle)
]
ACTOR_ANIMATIONS = {
    5: [0, 0, 0], 6: [2, 2, 2, 2], 7: [2, 2, 2, 2], 8: [0, 0, 0], 1: [0, 0, 0], 2: [0, 0, 0, 0],
    12: [0, 0, 0, 0, 3, 3, 3, 0], 13: [0, 1, 1, 0], 14: [0, 1, 1, 0], 15: [0, 1, 1, 1, 0],
    16: [0, 1, 1, 1, 1, 1, 0], 20: [0, 5, 5, 5, 0], 21: [4] * 8, 25: [0, 0, 0], 26: [0, 1, 1, 1, 0],
    32: [2, 2, 0, 0, 0, 0],
}


def actor_sheet(colour, longer=None):
    animations = [ACTOR_ANIMATIONS.get(a, [0, 0, 0, 0]) for a in range(33)]
    for action, steps in (longer or {}).items():
        animations[action] = [0] * steps
    return sprite(ACTOR_FRAMES, animations, [(40, 70, colour), (70, 70, colour), (70, 24, colour)])


def items_sheet():
    item = [-10, -8, 10, 8, -20, -14, 20, 14]  # body, and the reach a pickup is tested with
    frames = [
        [0, -10, -16, 0] + item,             # 0 heal
        [1, -10, -16, 0] + item,             # 1 money
        [2, -10, -16, 0] + item,             # 2 weapon
        [3, -20, -40, 0, -20, -12, 20, 12],  # 3 breakable
        [4, -20, -16, 0, -20, -12, 20, 12],  # 4 broken
        [5, -30, -40, 0, -30, -10, 30, 10],  # 5 flash
        [6, -40, -60, 0, -40, -16, 40, 16],  # 6 blast: its box is the blast's reach
        [7, -20, -4, 0, 0, -200, 0, -200],   # 7 blast coming: a mark on the spot; its box lies above the map
    ]
    animations = [[3]] * 3
    for _ in range(3):  # breakables: idle, hit, broken
        animations += [[3, 3, 3], [3, 3, 3], [4, 4, 4]]
    for a in range(12, 22):
        animations.append([0 if a < 16 else 2 if a < 20 else 1] * 2)
    # the blast: the mark leaves a player who moves away at once time to step out of its reach
    animations += [[5] * 7, [7] * 9 + [6] * 9]
    return sprite(frames, animations, [(20, 16, 0xe03030), (20, 16, 0xf0d020), (20, 16, 0x909090),
                                       (40, 40, 0x8b5a2b), (40, 16, 0x5a3a1b), (60, 40, 0xffffa0), (80, 60, 0xff8000),
                                       (40, 8, 0xff0000)])


# map width per world and level: sections of LevelData.bounds end at these
MAP_WIDTHS = [[1080, 1080, 1080], [1080, 1080, 1080], [1080, 1080, 1080],
              [1440, 1080, 1080], [1080, 1080, 1080], [1080, 1080, 1080]]
MAP_HEIGHT = 160


def level_sheet(world, sky, ground):
    widths = MAP_WIDTHS[world]
    frames = [[-1, 0, 0, 0, 0, 0, 0, 0], [0, 0, 0, 0, 0, 0, 360, 320]]
    images = [(360, 320, sky)]
    for level in range(3):
        frames.append([level + 1, 0, 0, 0, 0, 0, widths[level], MAP_HEIGHT])
        images.append((widths[level], MAP_HEIGHT, ground))
    animations = []
    if world == 1:
        # the world 1 map draws frame 2 for every level, a field that moves with the walk
        # (animations 2, 7, 12) and sizes each level by frame 6, 14 or 22
        frames[2] = [1, 0, 0, 0, 0, 0, max(widths), MAP_HEIGHT]
        images = images[:2] + [(120, 40, 0xc8b040), (120, 40, 0xb8a030)]
        while len(frames) < 25:
            frames.append([-1, 0, 0, 0, 0, 0, 0, 0])
        for level in range(3):
            frames[6 + level * 8] = [-1, 0, 0, 0, 0, 0, widths[level], MAP_HEIGHT]
        frames += [[2, 400, 40, 0], [3, 400, 40, 0]]
        animations = [[]] * 15
        for level in range(3):
            animations[2 + level * 5] = [25] * 8 + [26] * 8
            animations[4 + level * 5] = [25] * 15 + [26] * 14
    return sprite(frames, animations, images)


def boxes(sizes, colour):
    """One frame per (w, h, dx, dy), each its own image."""
    frames = [[i, dx, dy, 0] for i, (w, h, dx, dy) in enumerate(sizes)]
    return frames, [(w, h, colour) for (w, h, dx, dy) in sizes]


def main():
    for name, (w, h, colour) in {'/other/MAIN.png': (360, 320, 0x304060), '/other/music.png': (160, 30, 0x60a060),
                                 '/other/006.png': (240, 60, 0x506070), '/other/yun.png': (120, 40, 0xf0f0f0),
                                 '/other/moreGame.png': (360, 320, 0x603040)}.items():
        write(name, png(w, h, colour))
    write('/mid/tiger.mid', midi([(45, 96), (52, 96), (57, 192)]))
    write('/mid/0.mid', midi([(60, 96), (64, 96), (67, 96), (72, 192)]))
    write('/mid/1.mid', midi([(62, 48), (65, 48), (69, 48), (65, 48), (62, 96)]))

    write('/LogoData', pack([(0, png(360, 320, 0x101010))] + [(0, png(48, 48, 0x804000 + 0x1810 * i)) for i in range(8)]
                            + [(0, png(320, 100, 0x203040))]))
    write('/button', pack([(0, png(154, 154, 0x404040)), (0, png(100, 100, 0x604040)),
                           (0, png(110, 50, 0x404060)), (0, png(110, 50, 0x404060))]))

    # title menu, drawn at (180, 190): idle glow, cursor per item (sound on / off), option box,
    # help and credits titles drawn from (170, -158)
    sizes = [(150, 170, -75, -80), (150, 6, -75, -90), (150, 6, -75, -88), (1, 1, 0, 0), (1, 1, 0, 0),
             (120, 24, -60, 200), (120, 24, -60, 200)]
    sizes += [(130, 20, -65, -70 + 22 * i) for i in range(7)] + [(130, 20, -65, -70 + 22 * i) for i in range(7)]
    frames, images = boxes(sizes, 0x405080)
    images[0] = (150, 170, 0x203050)
    for i in range(7, 14):
        images[i] = (130, 20, 0x80a0ff)
    for i in range(14, 21):
        images[i] = (130, 20, 0x8080a0)
    write('/menuData', sprite(frames, [[1, 1, 2, 2], list(range(14, 21)), list(range(7, 14)), [0]], images))

    # story screen: text panel, and a portrait per row that steps 0..3
    frames, images = boxes([(270, 90, -90, 35)] + [(70, 90, -170, 35)] * 4, 0x302010)
    write('/UIData', sprite(frames, [[1, 2, 3, 4]] * 3, images))

    # HUD: panel with the HP bar box (4..7) and MP bar box (8..11), bar fills, pause menu panel,
    # sound on/off, item highlights 6..10 (7 and 8 share the sound row), section marker
    frames = [[0, 0, 0, 0, 60, 8, 160, 16, 60, 22, 160, 30], [1, 0, 0, 0], [2, 0, 0, 0],
              [3, -100, -90, 0], [4, 60, -35, 0], [5, 60, -35, 0]]
    frames += [[6, -90, -70 + 30 * row, 0] for row in (0, 1, 1, 2, 3)] + [[7, -12, -24, 0], [-1, 0, 0, 0]]
    images = [(170, 40, 0x202020), (100, 8, 0xe02020), (100, 8, 0x2040e0), (200, 180, 0x303030),
              (30, 20, 0x40c040), (30, 20, 0xc04040), (180, 24, 0x6060c0), (24, 24, 0xffe040)]
    write('/gameUIData', sprite(frames, [[11], [11] * 5 + [12] * 4], images))

    frames, images = boxes([(8, 12, 0, 0)] * 48, 0xffffff)
    write('/numberData', sprite(frames, [], images))
    frames, images = boxes([(30, 30, -15, -15), (40, 40, -20, -20), (80, 80, -40, -40)], 0xffff80)
    write('/txData', sprite(frames, [[0, 1, 0], [2, 2, 2, 2], [0, 1, 0], [1, 0, 1], [1, 1, 0]], images))
    sizes = [(1, 1, 0, 0)] * 16
    sizes[1] = (30, 30, -15, -100)
    sizes[6] = (20, 20, -10, -10)
    sizes[8] = (360, 40, 0, -40)
    sizes[13] = sizes[14] = sizes[15] = (60, 60, -60, -60)
    frames, images = boxes(sizes, 0x806020)
    images[6] = (20, 20, 0xffd000)
    write('/diaLogData', sprite(frames, [[], [1] * 5], images))
    frames, images = boxes([(50, 16, 20, 4)] + [(18, 24, 0, 0)] * 10, 0xff8040)
    write('/ljData', sprite(frames, [[d + 1] * 3 for d in range(10)], images))

    write('/000Data', actor_sheet(0x2060c0))
    write('/002Data', items_sheet())
    for n, colour in zip(range(3, 10), (0xa08040, 0x806040, 0x604020, 0x903030, 0x507030, 0x705080, 0x400000)):
        # /007Data is the world 5 boss: its blast comes as action 4 ends and 5 leads back to 4
        write('/%03dData' % n, actor_sheet(colour, {4: 30, 5: 10} if n == 7 else None))
    for world, name, sky, ground in ((0, '/001Data', 0x6080c0, 0x706040), (1, '/011Data', 0x70a0d0, 0x80a040),
                                     (2, '/012Data', 0x6070a0, 0x605040), (3, '/013Data', 0x8090b0, 0x507040),
                                     (4, '/014Data', 0x506080, 0x606060), (5, '/015Data', 0x000000, 0x704030)):
        write(name, level_sheet(world, sky, ground))

    # a tile grid for TileLayer: table 0 the grid, array 1 the tile size
    write('/tileData', pack([(1, [[1, 0, 2], [3, 4, 0]]), (3, [16, 16])]), TEST_OUT)


if __name__ == '__main__':
    main()
