-- Seed data of the backend stand-in (stubs/server): one school, class level 3 (Form 3).
-- Passwords are the stand-in's own test passwords.

-- == accounts ==
INSERT INTO users (id, user_chat_unique_key, surname, firstname, lastname, gender, email, password, status, class_level, class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees, class_level_handling, class_level_name_handling, course_handling, parent_id, last_seen, firebase_token) VALUES
    (1, 1001, 'Otieno', 'Grace', 'Akinyi', 'Female', 'teacher@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher1.png', '0711000001', '-1.2864,36.8172', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'Mathematics', NULL, 'Online', 'token-grace'),
    (2, 1002, 'Wanjiru', 'Amina', 'Njeri', 'Female', 'amina@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student1.png', '0711000002', '-1.2921,36.8219', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', 4, '12 Dec 2026, 08:15 AM', 'token-amina'),
    (3, 1003, 'Kamau', 'Brian', 'Mwangi', 'Male', 'brian@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student2.png', '0711000003', '-1.3032,36.7073', 'Hillside Academy', '2026', 'Term 3', 'notpaid', '', '', '', 4, 'Online', 'token-brian'),
    (4, 1004, 'Wanjiru', 'Joseph', 'Kariuki', 'Male', 'parent@school.example', 'parent123', 'parent', '', '', 'https://school-portal.example/SMS/uploads/parent1.png', '0711000004', '-1.2833,36.8167', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', NULL, '11 Dec 2026, 06:40 PM', 'token-joseph'),
    (5, 1005, 'Mutua', 'Daniel', 'Kioko', 'Male', 'daniel@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher2.png', '0711000005', '-1.2700,36.8000', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'English', NULL, 'Online', 'token-daniel');

INSERT INTO uploads (name, data) VALUES
    ('teacher1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63706afd42126218d530aa61f86a0000d0bbbb10ccca94420000000049454e44ae426082'),
    ('student1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633059114c126218d530aa61f86a0000f7312f10a03805f30000000049454e44ae426082'),
    ('student2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8bd879524c430aa6154c3f0d5000000f7bc10345519d50000000049454e44ae426082'),
    ('parent1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6378e56c4a126218d530aa61f86a0000e7d26210be1783560000000049454e44ae426082'),
    ('teacher2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63e8535945126218d530aa61f86a0000e63c5c10fd057fa30000000049454e44ae426082');

-- == home ==

-- == tasks ==

-- == chats ==

-- == profile ==

-- == courses ==
-- Courses get ids 1.. in this order: 1 Mathematics, 2 English, 3 Physics (no sections yet), 4 History (class level 2).
INSERT INTO courses (title, image, sections, teacher_name, course_time, course_level, created_by_teacher_id) VALUES
    ('Mathematics', 'https://school-portal.example/SMS/uploads/course1.png', '3', 'Otieno Grace Akinyi', '8:00 AM - 9:00 AM', '3', 1),
    ('English', 'https://school-portal.example/SMS/uploads/course2.png', '2', 'Mutua Daniel Kioko', '9:00 AM - 10:00 AM', '3', 5),
    ('Physics', 'https://school-portal.example/SMS/uploads/course3.png', '4', 'Otieno Grace Akinyi', '11:00 AM - 12:00 PM', '3', 1),
    ('History', 'https://school-portal.example/SMS/uploads/course4.png', '2', 'Mutua Daniel Kioko', '2:00 PM - 3:00 PM', '2', 5);

-- One section of each kind: HTML text with image, video, document and audio; LaTeX with a YouTube video; plain text.
INSERT INTO course_contents (course_id, section_position, section_image_url, section_video_url, section_audio_url, section_text_content, section_document_url, section_title, video_from, section_estimated_time) VALUES
    (1, 1, 'https://school-portal.example/SMS/uploads/section1.png', 'https://school-portal.example/SMS/uploads/lesson1.mp4', 'https://school-portal.example/SMS/uploads/lesson1.mp3', '<b>Algebra</b> uses letters for numbers.', 'https://school-portal.example/SMS/uploads/algebra.pdf', 'Introduction to Algebra', 'server', '15 min'),
    (1, 2, 'empty', 'https://www.youtube.com/embed/E83POT3KS9Y', 'empty', '$$x = \frac{-b \pm \sqrt{b^2-4ac}}{2a}$$', 'empty', 'Quadratic equations', 'youtube', '20 min'),
    (1, 3, 'empty', 'empty', 'empty', 'Solve the exercises at the end of chapter two.', 'empty', 'Practice', 'server', '30 min'),
    (2, 1, 'empty', 'empty', 'https://school-portal.example/SMS/uploads/poem.mp3', 'Read the poem aloud.', 'empty', 'Poetry', 'server', '10 min'),
    (2, 2, 'empty', 'empty', 'empty', 'A noun names a person, place or thing.', 'empty', 'Grammar', 'server', '25 min');

INSERT INTO uploads (name, data) VALUES
    ('course1.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c63d0ab352209318c6a18d5307c3500007adedd01cbfb2db80000000049454e44ae426082'),
    ('course2.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c6338a6a141126218d530aa61f86a00006a061610d087e3000000000049454e44ae426082'),
    ('course3.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c63c8929e45126218d530aa61f86a000064c91f10caba609a0000000049454e44ae426082'),
    ('course4.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001749444154789c63f8dfcf4012224df5a886510d434a030095ce8e1056b20e780000000049454e44ae426082'),
    ('section1.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001549444154789c636068ee270d8d6a18d5307c3500001c9d1210163f880c0000000049454e44ae426082'),
    ('lesson1.mp4', X'000000186674797069736f6d0000020069736f6d69736f32'),
    ('lesson1.mp3', X'494433030000000000004c414d45'),
    ('poem.mp3', X'494433030000000000004c414d45'),
    ('algebra.pdf', X'255044462d312e340a312030206f626a3c3c2f547970652f436174616c6f673e3e656e646f626a0a747261696c65723c3c2f526f6f742031203020523e3e0a2525454f460a');

-- == library ==

-- == attendance ==

-- == achievements ==

-- == report cards ==

-- == fees ==

-- == events ==
